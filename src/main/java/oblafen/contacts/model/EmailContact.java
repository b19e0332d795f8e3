/*
 * Holds an email field whose equality depends only on the email text and the numeric type.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class EmailContact extends ContactDetail implements Serializable {
		public String email;
		public String label;
		public int type;

		/**
		 * The label is ignored, and an entry whose email is null is not equal even to itself.
		 */
		@Override
		public boolean equals(Object o2)
		{

			if (o2 != null && (o2 instanceof EmailContact))
			{
				if (((EmailContact) o2).email != null && ((EmailContact) o2).email.equals(email) && ((EmailContact) o2).type == type)
					return true;
			}

			return false;
		}
}
