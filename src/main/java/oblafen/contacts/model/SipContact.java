/*
 * Holds a SIP address field; equality compares only the address string.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class SipContact extends ContactDetail implements Serializable {
		public String sipAddress;

		/**
		 * A null sipAddress on the other entry never matches, even against itself.
		 */
		@Override
		public boolean equals(Object o2)
		{

			if (o2 != null && (o2 instanceof SipContact))
			{
				if (((SipContact) o2).sipAddress != null && ((SipContact) o2).sipAddress.equals(sipAddress))
					return true;
			}

			return false;
		}
}
