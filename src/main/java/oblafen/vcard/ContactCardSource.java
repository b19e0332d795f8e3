package oblafen.vcard;

import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Utility class to assist with parsing VCARD data.
 *
 */
public class ContactCardSource implements Serializable
{

    /** Collection of field objects contained in the vcard */
    private final ArrayList fields = new ArrayList(10);

    /**
     * Constructs an vcard object from a string.
     * 
     * @param content The VCARD  string.
     * @return vcard instance containing the new fields.

     */
    public static ContactCardSource parse(String content)
    {
        // Stays null only for null content. Content without BEGIN:VCARD still yields an instance
        // with no fields.
        ContactCardSource vcard = null;
        
        if (content != null)
        {
            long start = System.currentTimeMillis();
            vcard = new ContactCardSource();
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String name = null;
            String value = null;
            
            StringBuilder prevLine = null;
            boolean photo = false;
            boolean vfound = false;
            try
            {
                String line = reader.readLine();
                // vfound is true between BEGIN:VCARD and END:VCARD, and only lines in that span
                // become fields. If the content holds several cards, all their fields end up in
                // this one instance.
                while (line != null)
                {                    
                        // A line without ':' is a continuation. It is kept only while a PHOTO
                        // value is open, because prevLine is non-null only then. One leading space
                        // is stripped from a folded line. Continuations of other fields are
                        // dropped.
                        int delimNdx = line.indexOf(':');
                        if(delimNdx < 0 ) { 
                        	if(prevLine != null) {
                        		if(line.length() > 0 && line.charAt(0) == ' ') {
                        			prevLine.append( line.substring(1)); 
                        		}
                        		else {
                        			prevLine.append( line);
                        		}
                        	}
                        	
                        } 
                        else { 
                        	// A PHOTO value ends at the next line that has a ':'. It is stored
                        	// here before that line is handled. A PHOTO still open when input ends
                        	// is never stored.
                        	if(photo) {
                        		if(vfound) {
                        			vcard.fields.add(parseField(name, prevLine.toString()));        		                        		
                        		}
                        		prevLine = null;
                        		photo = false;
                        	}
                        	// Splits at the first ':', so a value may itself contain colons. The
                        	// name still carries its parameters, e.g. "TEL;TYPE=CELL".
                        	name = line.substring(0, delimNdx);
                        	value = line.substring(delimNdx+1);
                        	if(vfound) {
    	                        // Matching is exact and case-sensitive, so "end:vcard" or trailing
    	                        // spaces do not close the card.
    	                        if(("END".equals(name) 
    	                        		&& "VCARD".equals(value))) {
    	                        	vfound = false;
    	                        } 
    	                        else {                        		
    								// Matches PHOTO with any parameters. The initial capacity is
    								// 51200 chars (50 × 1024), so large encoded images do not
    								// regrow the buffer often.
    								if(name != null && name.startsWith("PHOTO")) {
    									prevLine = new StringBuilder(51200);
    									prevLine.append(value);
    									photo = true;
    								}
    								else {
        	                        	vcard.fields.add(parseField(name, value));        		
    								}
    	                        }

                        	}
                        	else {
                                // Outside a card, every line except BEGIN:VCARD is ignored.
                                if (("BEGIN".equals(name) 
    	                        		&& "VCARD".equals(value))) 
                                {
    	                        	vfound = true;
    	                        }                        		
                        	}
                        }
                        line = reader.readLine();
                    }                  
            }
            catch (IOException e)
            {
                // Reading from a StringReader; fields parsed before any failure are kept.
                e.printStackTrace();
            }

            Log.logMessage("VCard: parse: duration=", Long.valueOf(System.currentTimeMillis() - start));
        }
        
        return vcard;
    }
    
    /**
     * Creates a new field by parsing a string name, parameter list, and value.
     * 
     * @param rawName Name and parameter list, separated by semicolons.
     * @param untrimmedValue Field value.
     * @return the parsed field.
     */
    public static VCardField parseField(String rawName, String untrimmedValue)
    {
        VCardField field = new VCardField();
        
        // A name starting with ';' (index 0) is kept whole as the field name.
        int delimNdx = rawName.indexOf(';');
        if (delimNdx > 0)
        {
            field.name = rawName.substring(0, delimNdx);
            String parameterList = rawName.substring(delimNdx + 1);
            // Type is read only when TYPE= is the first parameter. "TEL;PREF;TYPE=CELL" keeps type
            // 0. The rest of the header is searched as one string, so "TEL;TYPE=WORK;TYPE=FAX"
            // gives typeList "WORK;TYPE=FAX", which maps to FAX_WORK.
            if (parameterList.startsWith(VCardField.TYPE_KEY + "="))
            {
                //parse only type param
                String typeList = parameterList.substring((VCardField.TYPE_KEY + "=").length());
                // Upper-cased so matching ignores case. Checks are substring tests in a fixed
                // order, so "HOME,WORK" maps to HOME. Exactly one constant is set because the
                // chain is if/else. VOICE, OTHER, ISDN and plain FAX are never produced here, so
                // "TYPE=FAX" alone leaves type 0.
                String t = typeList.toUpperCase().trim();

                //TYPE=TEL;TYPE=MOBILE OR TYPE=TEL;TYPE=CELL
                if(t.contains(VCardField.TYPE_TXT_HOME)) {
                    if(t.contains(VCardField.TYPE_TXT_FAX)) {
                        field.type |= VCardField.FAX_HOME;                    
                    }
                    else {
                        field.type |= VCardField.HOME;                    
                    }
                }
                else if(t.contains(VCardField.TYPE_TXT_WORK)) {
                    if(t.contains(VCardField.TYPE_TXT_FAX)) {
                        field.type |= VCardField.FAX_WORK;
                    }
                    else if(t.contains(VCardField.TYPE_TXT_CELL)) {
                        field.type |= VCardField.WORK_MOBILE;                    
                    }                    
                    else if(t.contains(VCardField.TYPE_TXT_PAGER)) {
                        field.type |= VCardField.WORK_PAGER;                    
                    }                    
                    else if(t.contains(VCardField.TYPE_TXT_PREF)) {
                        field.type |= VCardField.PREF_WORK;                    
                    }
                    else {
                        field.type |= VCardField.WORK;
                    }
                }
                else if(t.contains(VCardField.TYPE_TXT_CELL) || t.contains(VCardField.TYPE_TXT_MOBILE)) {
                    field.type |= VCardField.MOBILE;                    
                }
                else if(t.contains(VCardField.TYPE_TXT_INTERNET)) {
                    field.type |= VCardField.INTERNET;                    
                }
                else if(t.contains(VCardField.TYPE_TXT_PREF)) {
                    field.type |= VCardField.PREF;                    
                }
                else if(t.contains(VCardField.TYPE_TXT_CUSTOM)) {
                    field.type |= VCardField.CUSTOM;                    
                }
                else if(t.contains(VCardField.TYPE_TXT_PAGER)) {
                    field.type |= VCardField.PAGER;                    
                }
                else if(t.contains(VCardField.TYPE_TXT_CAR)) {
                    field.type |= VCardField.CAR_PHONE;                    
                }
                                
                Log.logMessage("VCard: parse: header=", rawName, " | type = ", parameterList,
                        " | field.type = ", field.type, " | t.contains(TYPE_TXT_FAX) = ", t.contains(VCardField.TYPE_TXT_FAX));
            }
        }
        else
        {
            field.name = rawName;
        }

        // Unescaping uses the bare name, without parameters.
        field.value = unescape(field.name, untrimmedValue);
        
        return field;
    }

    /**
     * Performs any necessary unescaping.
     * 
     * @param fieldName Name of the field.
     * @param value Value string.
     * @return the unescaped value.
     */
    private static String unescape(String fieldName, String value)
    {
        // Only "\;" is undone, and only outside N and ADR, where ';' separates components. Escapes
        // such as "\," and "\n" written by getSafeValue stay as they are after parsing.
        if (!isStructuredField(fieldName))
        {
            return value.replace("\\;", ";");
        }
        return value;
    }

    /**
     * Indicates whether a field has structured formatting.
     * 
     * @param fieldName Name of the field.
     * @return boolean indication if the field is structured.
     */
    private static boolean isStructuredField(String fieldName)
    {
        return VCardField.NAME.equals(fieldName) || VCardField.ADR.equals(fieldName);
    }

    /**
     * Gets the field with the given name.
     * 
     * @param name String name field to retrieve.
     * 
     * @return vcard field  representing the field in the object; {@code null}
     * if not found.
     */
    public VCardField getField(String name)
    {
        // Returns the first field with this name, whatever its type. A null name ends in the
        // caught exception and a null result.
        try
        {
            Iterator iterator = fields.iterator();
            VCardField field;
            while (iterator.hasNext())
            {
                field = (VCardField) iterator.next();
                if (name.equals(field.name))
                {
                    return field;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return null;
    }

    /**
     * Gets the field with the given name and type.
     * 
     * @param name String name field to retrieve.
     * @param type int type of the field to retrieve.
     * 
     * @return vcard field  representing the field in the object; {@code null}
     * if not found.
     */
    public VCardField findField(String name, int type)
    {
        // Needs both the exact type and the name. Returns the first match, and a null name throws.
        VCardField field = null;
        
        Iterator iterator = fields.iterator();
        while (iterator.hasNext())
        {
            field = (VCardField) iterator.next();
            if (type == field.type && name.equals(field.name))
            {
                return field;
            }
        }
        
        return null;
    }

    /**
     * Gets the value for the given field.
     * 
     * @param name String name of the field to retrieve.
     *  
     * @return String field value; {@code null} if the field is not found.
     */
    public String getValue(String name)
    {
        VCardField field = getField(name);
        return (field == null) ? null : field.value;
    }   

    /**
     * Gets the list of fields in the vcard.
     * 
     * @return Collection of VCardField objects.
     */
    public List getFields()
    {
        // Returns the live internal list, so changes made through it change this card.
        return fields;
    }
    
    /**
     * Adds new field to the vcard
     * @param field vcard field instance to add.
     */
    public void addField(VCardField field) {
        fields.add(field);
    }
    /**
     * Sets value for the given field.
     * 
     * @param name String name of the field to set.
     * @param value String value for the field.
     */
    public void setField(String name, String value)
    {
        // Only the first field of that name is replaced. The new one has type 0 and goes to the
        // end, so its type and position are lost. Other fields of the same name remain.
        VCardField field = getField(name);
        if (field != null)
        {
            removeField(field);
        }
        
        field = new VCardField();
        field.name = name;
        field.value = value;
        fields.add(field);
    }

    /**
     * Sets the type of the first field with the given name; nothing happens when there is none.
     */
    public void setType(String name, int type)
    {
        VCardField field = getField(name);
        if (field != null)
        {
            field.type = type;
        }
    }

    /**
     * Removes a field from the object.
     * 
     * @param field VCardField object to remove.
     */
    public void removeField(VCardField field)
    {
        // Removal uses VCardField.equals, so it drops the first field with equal type, name and
        // value, not necessarily this instance.
        fields.remove(field);
    }

    /**
     * Removes the named field from the object.
     * 
     * @param name String name of the field to remove.
     */
    public void removeFieldByName(String name)
    {
        VCardField field = getField(name);
        if (field != null)
        {
            removeField(field);
        }
    }

    /**
     * Generates the string representation of data in the vcard.
     * 
     * @return Formatted VCARD as string.
     */
    public String toString()
    {
        // Always writes VERSION 3.0 itself and skips any stored VERSION field. Fields with a null
        // value are skipped. Empty values are written as "NAME:". Lines end in CRLF.
        StringBuilder source = new StringBuilder();
        
        source.append("BEGIN:VCARD\r\n");
        source.append(VCardField.VERSION + ":" + VCardField.VERSION_VAL + "\r\n");
        
        Iterator iterator = fields.iterator();
        VCardField f;
        while (iterator.hasNext())
        {
            f = (VCardField) iterator.next();            
            if (f.value == null || VCardField.VERSION.equals(f.name))
            {
                continue;
            }
            
            source.append(f.name);
            Log.log("vcard : ", "f.name = ", f.name , " | f.type = ", f.type, " | f.getSafeValue() = ", f.getSafeValue() 
            		,", value=", f.value,", object=",System.identityHashCode(f));
            // Type 0 means no TYPE parameter. No other parameters are ever written.
            if(f.type != 0) {
                appendTypeParam(source, f);
            }
            
            source.append(':').append(f.getSafeValue()).append("\r\n");
        }
        
        return source.append("END:VCARD\r\n").toString();
    }

    /**
     * Combined constants are written as a comma list, e.g. FAX_WORK gives ";TYPE=WORK,FAX", which
     * parseField reads back as FAX_WORK. PREF_WORK is written as WORK, so it parses back as WORK.
     * Values without a case, including OR-ed bits, are written as OTHER.
     */
    private void appendTypeParam(StringBuilder source, VCardField f) {
        source.append(";" + VCardField.TYPE_KEY + "=");

        switch(f.type) {
            case VCardField.HOME:
                source.append(VCardField.TYPE_TXT_HOME);                                
                break;
            case VCardField.WORK:
            case VCardField.PREF_WORK:
                source.append(VCardField.TYPE_TXT_WORK);
                break;
            case VCardField.MOBILE:
                source.append(VCardField.TYPE_TXT_CELL);
                break;
            case VCardField.PREF:
                source.append(VCardField.TYPE_TXT_PREF);                
                break;
            case VCardField.INTERNET:
                source.append(VCardField.TYPE_TXT_INTERNET);
                break;
            case VCardField.VOICE:
                source.append(VCardField.TYPE_TXT_VOICE);                
                break;
            case VCardField.OTHER:
                source.append(VCardField.TYPE_TXT_OTHER);                
                break;
            case VCardField.CAR_PHONE:
                source.append(VCardField.TYPE_TXT_CAR);
                break;
            case VCardField.FAX_WORK:
                source.append(VCardField.TYPE_TXT_WORK).append(',').append(VCardField.TYPE_TXT_FAX);
                break;
            case VCardField.FAX_HOME:
                source.append(VCardField.TYPE_TXT_HOME).append(',').append(VCardField.TYPE_TXT_FAX);                
                break;
            case VCardField.ISDN:
                source.append(VCardField.TYPE_TXT_ISDN);
                break;
            case VCardField.FAX:
                source.append(VCardField.TYPE_TXT_FAX);
                break;
            case VCardField.PAGER:
                source.append(VCardField.TYPE_TXT_PAGER);                
                break;
            case VCardField.WORK_MOBILE:
                source.append(VCardField.TYPE_TXT_WORK).append(',').append(VCardField.TYPE_TXT_CELL);                
                break;
            case VCardField.WORK_PAGER:
                source.append(VCardField.TYPE_TXT_WORK).append(',').append(VCardField.TYPE_TXT_PAGER);                
                break;
            case VCardField.CUSTOM:
                source.append(VCardField.TYPE_TXT_CUSTOM);
                break;
            default:
                source.append(VCardField.TYPE_TXT_OTHER);                
        }
    }
    
    /**
     * Field equality covers type, name and value. Fields equal to one in vcard2 consume it and add
     * nothing. Otherwise the first vcard2 field with the same name and type decides the result:
     * none found gives changeType 1, and a different value gives 3 and consumes that field. What
     * vcard2 has left gives 2. Results are copies, so the inputs are not changed.
     */
    public static List diff(ContactCardSource vcard1, ContactCardSource vcard2)
    {
        Log.log("vcard", "vcard1=" + vcard1);
        Log.log("vcard", "vcard2=" + vcard2);

        List fields1 = vcard1.getFields();
        List fields2 = vcard2.getFields();

        ArrayList leftOvers = new ArrayList(fields2.size());
        leftOvers.addAll(fields2);
        ArrayList diffFields = new ArrayList();

        Iterator iterator1 = fields1.iterator();
        Iterator iterator2;
        VCardField field1 = null, field2 = null;

        while (iterator1.hasNext())
        {
            field1 = (VCardField) iterator1.next();
            // Removes only one equal field, so duplicates are matched one for one.
            if (leftOvers.remove(field1))
            {
                continue;
            }
            else
            {
                field2 = vcard2.findField(field1.name, field1.type);
                if (field2 == null)
                {
                    // 1: field only present in the first vcard
                    VCardField f = field1.copy();
                    f.changeType = 1;
                    diffFields.add(f);
                }
                else
                {
                    if (!field1.value.equals(field2.value))
                    {
                        // 3: field present in both with different values
                        VCardField f = field1.copy();
                        f.changeType = 3;
                        diffFields.add(f);
                        leftOvers.remove(field2);
                    }
                }
            }
        }

        iterator2 = leftOvers.iterator();
        while (iterator2.hasNext())
        {
            // 2: field only present in the second vcard
            field2 = (VCardField) iterator2.next();
            VCardField f = field2.copy();
            f.changeType = 2;
            diffFields.add(f);
        }

        return diffFields;
    }//vcard::diff()
    
}
