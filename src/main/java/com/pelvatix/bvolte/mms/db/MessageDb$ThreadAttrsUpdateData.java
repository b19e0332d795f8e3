/*
 * Final fields describing an update to a thread's group attributes: creation time, name, creator,
 * avatar and background. The listener and token are carried along with them.
 */
package com.pelvatix.bvolte.mms.db;

class MessageDb$ThreadAttrsUpdateData
{
	
	final long threadId;
	final long groupCreatedTime;
	final String groupName;
	final String groupCreator;
	final String avatar;
    final String background;
    final MessageStoreListener listener;
    /**
     * An object carried with the request alongside the listener; nothing here reads it.
     */
    final Object token;
    
    public MessageDb$ThreadAttrsUpdateData(long threadId, long groupCreatedTime,String groupName,String groupCreator, String avatar, String background,
        MessageStoreListener listener,
        Object token)
    {
    	this.threadId=threadId;
    	this.groupCreatedTime=groupCreatedTime;
		this.groupName=groupName;
		this.groupCreator=groupCreator;
		this.avatar=avatar;
        this.background = background;
        this.listener = listener;
        this.token = token;
    }
    
    /**
     * Prefixes the default Object identity string, so two requests with equal fields still log
     * differently.
     */
    @Override
    public String toString()
    {
        return super.toString() +
            ": threadId = " + threadId + 
            ", groupCreatedTime = " + groupCreatedTime + 
            ", groupName = " + groupName +
            ", groupCreator = " + groupCreator +
            ", avatar = " + avatar +
            ", background = " + background +
            ", listener = " + listener +
            ", token = " + token;
    }
}
