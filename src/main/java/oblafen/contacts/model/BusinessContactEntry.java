/*
 * Copyable contact entry that adds a placeholder flag and a section title to the shared contact
 * detail.
 */
package oblafen.contacts.model;

import java.io.Serializable;

/**
 * Every new instance starts with sectionTitle "#" and isPlaceholder false.
 */
public class BusinessContactEntry extends ContactDetail implements Serializable, Cloneable {
	public boolean isPlaceholder = false;
	public String sectionTitle = "#";

	@Override
	public Object clone()
	{
		return copy();
	}

	/**
	 * If the superclass clone throws CloneNotSupportedException, the stack trace goes to stderr
	 * and null is returned.
	 */
	public BusinessContactEntry copy()
	{
		BusinessContactEntry myCopy = null;
		try
		{
			myCopy = (BusinessContactEntry) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace(System.err);
		}

		return myCopy;
	}
}
