/*
 * Makes phone entries cloneable. clone delegates to copy, which returns null after printing the
 * trace if the superclass clone throws.
 */
package oblafen.contacts.model;

public class ContactPhoneEntryCopy extends PhoneContact implements Cloneable{

	@Override
	public Object clone()
	{
		return copy();
	}

	public ContactPhoneEntryCopy copy()
	{
		ContactPhoneEntryCopy myCopy = null;
		try
		{
			myCopy = (ContactPhoneEntryCopy) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace(System.err);
		}

		return myCopy;
	}
}
