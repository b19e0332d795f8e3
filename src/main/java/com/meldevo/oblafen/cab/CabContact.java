/*
 * Plain data holder for one contact. The raw phone_numbers and emailAddrs lists are untyped, so
 * their element types depend on whoever fills them. CabContactDiff pairs a new version with an old
 * one.
 */
package com.meldevo.oblafen.cab;

import java.util.ArrayList;

public class CabContact
{
    
    public static class CabPhoneNumber
    {   
        public String number;
        public String type;
    }
    public static class CabContactDiff
    {
        public CabContact newContact;
        public CabContact oldContact; 
    }
    public String firstName;
    public String displayName;
    public String lastName;
    public String cab_id;
    public String organizatioName;
    public ArrayList phone_numbers;
    public String native_id;
    public ArrayList emailAddrs;
}
