/*
 * Holds a postal address field whose equality depends only on the address text and the numeric
 * type.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class AddressContact extends ContactDetail implements Serializable {
		public String address;
		public String label;
		public int type;

		/**
		 * The label and every inherited field are ignored, and an entry whose address is null is
		 * not equal even to itself.
		 */
		@Override
		public boolean equals(Object o2)
		{

			if (o2 != null && (o2 instanceof AddressContact))
			{
				if (((AddressContact) o2).address != null && ((AddressContact) o2).address.equals(address) && ((AddressContact) o2).type == type)
					return true;
			}

			return false;
		}
}
