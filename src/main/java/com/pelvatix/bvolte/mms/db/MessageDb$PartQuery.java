/*
 * Reuses PduPersister's part projection as the column list for part queries.
 */
package com.pelvatix.bvolte.mms.db;

import com.pelvatix.bvolte.mms.pdu.PduPersister;

interface MessageDb$PartQuery
{
    
    final String[] COLS = PduPersister.PART_PROJECTION;
}
