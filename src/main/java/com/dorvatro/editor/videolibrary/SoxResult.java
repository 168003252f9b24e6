package com.dorvatro.editor.videolibrary;

/**
 * Outcomes of a sox operation, from installation through execution.
 */
public enum SoxResult {

    INSTALL_ERROR,
    ARCHITECTURE_NOT_SUPPORTED,
    OPERATION_ERROR,
    SUCCESS

}
