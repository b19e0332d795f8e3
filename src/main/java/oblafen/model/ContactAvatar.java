/*
 * Pairs an avatar image Uri with an int size.
 */
package oblafen.model;

import android.net.Uri;

public class ContactAvatar
{
    public Uri uri;
    public int size;
    
    public ContactAvatar()
    {
        
    }
}
