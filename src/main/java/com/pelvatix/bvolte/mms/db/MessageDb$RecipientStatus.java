/*
 * Holds one recipient's address and four status flags, which toString prints for logging.
 */
package com.pelvatix.bvolte.mms.db;

class MessageDb$RecipientStatus
{
    
    boolean delivered;
    boolean read;
    boolean deleted;
    boolean failed;
    
    final MessageAddress addr;
    
    /**
     * Every flag starts false.
     */
    MessageDb$RecipientStatus(MessageAddress addr)
    {
        this.addr = addr;
    }
    
    /**
     * Sets at most one flag. FAILED, READ and DELETED set their own flag, and UNREAD or DELIVERED
     * set delivered. Any other status, null included, leaves all four flags false, and READ does
     * not also set delivered.
     */
    private MessageDb$RecipientStatus(MessageAddress addr, MessageStatus status)
    {
        this.addr = addr;
        
        if (status == MessageStatus.FAILED)
        {
            failed = true;
        }
        
        else if (status == MessageStatus.READ)
        {
            read = true;
        }
        
        else if (status == MessageStatus.DELETED)
        {
            deleted = true;
        }
        
        else
        {
            if (status == MessageStatus.UNREAD || status == MessageStatus.DELIVERED)
            {
                delivered = true;
            }
        }
    }
    
    @Override
    public String toString()
    {
        return "addr = " + addr + ", delivered = " + delivered + ", read = " + read + ", deleted = " + deleted
                + ", failed = " + failed;
    }
}
