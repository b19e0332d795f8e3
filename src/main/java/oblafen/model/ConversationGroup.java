/*
 * Serializable holder for one thread: an id that defaults to -1 when unset, a title, a timestamp,
 * a count and an ordered list of PhoneContact messages that addMessage appends to. getMessages
 * returns the live list, so callers that change it also change the group. getDisplayName derives a
 * label from the messages' display numbers and uses string resources when there are no messages.
 */
package oblafen.model;

import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;

import com.pelvatix.v4b.R;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.contacts.model.PhoneContact;

public class ConversationGroup implements Serializable
{
    public long threadId = -1;
    public String title;
    public long timestamp;
    public int count;

    private ArrayList messages = new ArrayList();
    
    public ConversationGroup()
    {
        
    }
    
    public void addMessage(PhoneContact msg)
    {
        messages.add(msg);
    }
    
    public ArrayList getMessages()
    {
        return messages;
    }
    
    /**
     * True for two or more messages; an empty group or a single message gives false.
     */
    public boolean hasMultipleMessages()
    {
        return messages.size() > 1;
    }
    
    public String getDisplayName(Context activity)
    {
        // One message gives its display number, and two are joined by AvatarUtils.joinNames. Three
        // or more give the first number plus the remaining count: for example, five messages give
        // "<first>, 4 more".
        if(messages != null && messages.size() > 0)
        {
            if(messages.size() == 1)
            {
                return ((PhoneContact)messages.get(0)).getDisplayNumber();
            }
            if(messages.size() == 2)
            {
                return AvatarUtils.joinNames(((PhoneContact)messages.get(0)).getDisplayNumber(), ((PhoneContact)messages.get(1)).getDisplayNumber());
            }
            if(messages.size() >= 3)
            {
                return ((PhoneContact)messages.get(0)).getDisplayNumber() + ", " + (messages.size()-1) +" more";
            }
            return activity.getString(R.string.message_history_group_message_default);
        }
        return activity.getString(R.string.message_history_unknown);
    }
}
