package com.dorvatro.editor.undobar;

/**
 * Marker interface with no members.
 */
public interface UndoBarMarker {
}
