package com.dorvatro.editor.videolibrary;

/**
 * Outcomes of a SoxManager operation, from installation through execution.
 */
public enum SoxManager$SoxResult {

    INSTALL_ERROR,
    ARCHITECTURE_NOT_SUPPORTED,
    OPERATION_ERROR,
    SUCCESS

}
