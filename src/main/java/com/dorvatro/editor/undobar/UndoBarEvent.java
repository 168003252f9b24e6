package com.dorvatro.editor.undobar;

/**
 * Marker type; the hide task checks the listener against it.
 */
public interface UndoBarEvent extends UndoBarMarker {
}
