/*
 * Unchecked exception for a null cursor. The message form appends the given text after "Null
 * cursor: ".
 */
package com.pelvatix.bvolte.mms.db;

class MessageDb$NullCursorException extends RuntimeException
{
    
    public MessageDb$NullCursorException()
    {
        super("Null cursor");
    }
    
    public MessageDb$NullCursorException(String msg)
    {
        super("Null cursor: " + msg);
    }
}
