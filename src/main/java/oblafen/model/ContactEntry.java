/*
 * Serializable view record for one conversation: flags, counts and display texts, plus a member
 * list that starts empty and is replaced by reference in setMembers.
 */
package oblafen.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactEntry implements Serializable
{
    public boolean active;
    public boolean pinned;
    
    public int unreadCount;
    public int messageCount;
    
    public String title;
    public String subtitle;
    public String previewText;
    
    private ArrayList members = new ArrayList();
    
    public ContactEntry()
    {
        
    }

    public ArrayList getMembers()
    {
        return members;
    }

    public void setMembers(ArrayList members)
    {
        this.members = members;
    }
}
