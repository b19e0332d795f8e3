/*
 * A VCardField is one vCard property: its name, its value, an int type flag and a changeType
 * marker. The file also holds constants for property names, TYPE parameter texts and their flag
 * bits. getSafeValue escapes the value for output and caches the result in encodedValue, so after
 * the first non-empty call, changing value does not change what it returns. copy duplicates the
 * public fields but not the cache. equals compares type, name and value.
 */
package oblafen.vcard;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Class to handle vcard fields.
 *
 */
public class VCardField implements Serializable
{
 
    /** Key constants */
    public static final String NAME = "N";
    public static final String TYPE_KEY = "TYPE";
    public static final String VERSION = "VERSION";
    
    /** Vcard version to support. */
    public static final String VERSION_VAL = "3.0";
   
    /** Additional contants */
    public static final String ADR = "ADR";

    /**
     * Two characters, a backslash and 'n', that getSafeValue writes in place of each line feed.
     */
    public static final String CRLF_ESCAPE = "\\n";
    
    /**
     * These are the texts ContactCardSource looks for in a TYPE= parameter and writes back after
     * it.
     */
    public static final String TYPE_TXT_CELL = "CELL";
    public static final String TYPE_TXT_MOBILE = "MOBILE";    
    public static final String TYPE_TXT_INTERNET = "INTERNET"; 
    public static final String TYPE_TXT_PREF = "PREF";    
    public static final String TYPE_TXT_VOICE = "VOICE";    
    public static final String TYPE_TXT_CAR = "CAR";    
    public static final String TYPE_TXT_ISDN = "ISDN";    
    public static final String TYPE_TXT_FAX = "FAX";    
    public static final String TYPE_TXT_PAGER = "PAGER";    
    public static final String TYPE_TXT_HOME = "HOME";    
    public static final String TYPE_TXT_WORK = "WORK";    
    public static final String TYPE_TXT_OTHER = "OTHER";
    public static final String TYPE_TXT_CUSTOM = "CUSTOM";
    
    
    /**
     * Every flag is a distinct single bit. Combined kinds get their own bit rather than an OR of
     * their parts: WORK_MOBILE is 0x8000, not WORK|MOBILE = 0x5.
     */
    public static final int MOBILE = 0x4;
    public static final int INTERNET = 0x10;
    public static final int PREF = 0x8;
    
    public static final int VOICE = 0x20;
    public static final int CAR_PHONE = 0x80;
    public static final int ISDN = 0x800;
    public static final int FAX = 0x2000;
    public static final int PAGER = 0x4000;
    
    public static final int HOME = 0x2;
    public static final int WORK = 0x1;
    public static final int OTHER = 0x40;
    public static final int CUSTOM = 0x20000;

    public static final int PREF_WORK = 0x100;
    public static final int FAX_WORK = 0x200;
    public static final int FAX_HOME = 0x400;
    public static final int WORK_MOBILE = 0x8000;        
    public static final int WORK_PAGER  = 0x10000;        

    
    /** Field name */
    public String name;
    
    /** Field value */
    public String value;

    /** Cached escaped form of the value */
    private String encodedValue;
    
    /** Type integer for diferrentiating similar field types */
    public int type;
            
    /** Indicates change type. */
    public int changeType;

    /** Public constructor. */
    public VCardField()
    {
    }

    /**
     * Generates a copy of this instance.
     * 
     * @return VCardField created copy.
     */
    public VCardField copy()
    {
        // encodedValue is not copied, so the copy escapes its own value again on its first
        // getSafeValue call.
        VCardField field = new VCardField();
        field.name = this.name;
        field.value = this.value;
        field.type = this.type;
        field.changeType = this.changeType;
        
        return field;
    }
    
    /**
     * Generates a safe version of the field value.
     * 
     * @return String containing the safe value of the field.
     */
    public String getSafeValue()
    {
    	String result = "";
    	
        // A cached result is returned as is, even if value has changed since it was built.
        if (encodedValue != null) {
        	result = encodedValue;
        }
        else 
        {
            String source = value;
            
            // A null or empty value gives "" and caches nothing, so a value set later still gets
            // encoded.
            if (TextUtils.isEmpty(source))
            {
                result = "";
            }
            else
            {
                // N and ADR keep backslashes and semicolons unescaped, because their semicolons
                // separate components.
                boolean structured = NAME.equals(name) || ADR.equals(name);

                StringBuilder buffer = new StringBuilder();
                int length = source.length();
                char c;
                
                for (int i = 0; i < length; i++)
                {
                    c = source.charAt(i);
             
                    switch (c)
                    {
                        // For a non-structured field, a;b\c becomes a\;b\\c.
                        case '\\':
                            if (!structured)
                            {
                                buffer.append("\\\\");   
                            } else 
                            {
                                buffer.append(c);
                            }
                            break;

                        case ';':
                            if (!structured)
                            {
                                buffer.append('\\');
                            }
                            buffer.append(';');
                            break;
                            
                        // Commas and angle brackets are escaped in every field, structured or not.
                        case ',':
                            buffer.append("\\,");
                            break;

                        case '>':
                        case '<':
                            buffer.append('\\').append(c);
                            break;

                        // A CR directly followed by LF is dropped, so the pair becomes one \n
                        // escape. A lone CR, including one at the very end, is kept. For example,
                        // "x\r\ny" becomes x\ny.
                        case '\r':
                            if (i+1 < length)
                            {
                                if (source.charAt(i + 1) != '\n' )
                                {
                                    buffer.append(c);                                        
                                }
                            } else
                            {
                                buffer.append(c);
                            }
                            break;
                            
                        case '\n':
                            buffer.append(CRLF_ESCAPE);
                            break;

                        default:
                            buffer.append(c);
                    }
                }
                encodedValue = buffer.toString();
                result = encodedValue;
            }
        }
        return result;
    }
    
    /**
     * Generates a display-friendly version of the private value.
     * 
     * @return String containing the display value.
     */
    public String getDisplayValue()
    {
        // Every semicolon becomes a line break, so "Doe;John" shows on two lines; a null value
        // returns null.
        return (value != null) ? value.replace(";", "\n") : value;
    }

    /**
     * Compares this field to another vcard field.
     * 
     * @param object Object to compare to.
     * 
     * @return boolean the objects are equal.
     */
    public boolean equals(Object object)
    {
        boolean eq = true;
        
        if (object instanceof VCardField)
        {
            VCardField f = (VCardField) object;
            // When this value is null, only the other value is checked, so two null-valued fields
            // are equal whatever their name or type.
            if (this.value == null)
            {
                eq = f.value == null;
            }
            else
            {               
                // On this path this.name must be non-null; a field of another type makes equals
                // return false.
                eq = this.type == f.type && this.name.equals(f.name) && this.value.equals(f.value); 
            }            
        } else
        {
            eq = false;
        }

        return eq;
    }

}
