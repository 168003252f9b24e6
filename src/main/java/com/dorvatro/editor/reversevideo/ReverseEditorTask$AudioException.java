package com.dorvatro.editor.reversevideo;

/**
 * Thrown when audio or music preparation fails; unchecked, so it passes through methods without a
 * throws clause.
 */
public class ReverseEditorTask$AudioException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ReverseEditorTask$AudioException(String message)
    {
        super(message);
    }
}
