package com.dorvatro.editor.reversevideo;

/**
 * How the chosen range is played in the result: backwards only, forwards then backwards, or
 * backwards then forwards.
 */
public enum ReverseFrameChooser$ReversingMode {
    REVERSED,
    ORIGINAL_REVERSED,
    REVERSED_ORIGINAL
}
