package com.dorvatro.editor.videolibrary;

/**
 * Thrown by the members that an application must override before it uses them.
 */
public class NotImplementedException extends RuntimeException {
}
