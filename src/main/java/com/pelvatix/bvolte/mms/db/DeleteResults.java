/*
 * Pairs the message delete results with the collection of thread delete results for one delete
 * pass.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Collection;

class DeleteResults
{
    final DeleteMessageResults msgResults;
    final Collection threadResults;

    DeleteResults(DeleteMessageResults msgResults, Collection threadResults)
    {
        this.msgResults = msgResults;
        this.threadResults = threadResults;
    }
}
