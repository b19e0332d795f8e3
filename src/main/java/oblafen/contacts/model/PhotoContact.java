/*
 * Holds a contact photo, identified for equality by its URI alone.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class PhotoContact extends ContactDetail implements Serializable {
		public String photoUri;
		public byte[] photoData;

		/**
		 * photoData is ignored, and a null photoUri on the other entry never matches.
		 */
		@Override
		public boolean equals(Object o2)
		{
			if (o2 != null && (o2 instanceof PhotoContact))
			{
				if (((PhotoContact) o2).photoUri != null && ((PhotoContact) o2).photoUri.equals(photoUri))
					return true;
			}

			return false;
		}
}
