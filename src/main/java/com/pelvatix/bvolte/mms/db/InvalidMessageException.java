/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.pelvatix.bvolte.mms.db;

class InvalidMessageException extends Exception
{
}
