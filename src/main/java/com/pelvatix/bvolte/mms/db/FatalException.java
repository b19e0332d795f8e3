/*
 * Unchecked exception carrying a message and optional cause, thrown without a throws clause.
 */
package com.pelvatix.bvolte.mms.db;

class FatalException extends RuntimeException
{
    public FatalException(String s)
    {
        super(s);
    }

    public FatalException(String s, Exception e)
    {
        super(s, e);
    }
}
