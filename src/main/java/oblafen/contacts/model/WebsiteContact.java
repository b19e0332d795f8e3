/*
 * Holds a website field; equality compares only the URL string.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class WebsiteContact extends ContactDetail implements Serializable {
		public String url;

		/**
		 * A null url on the other entry never matches, even against itself.
		 */
		@Override
		public boolean equals(Object o2)
		{

			if (o2 != null && (o2 instanceof WebsiteContact))
			{
				if (((WebsiteContact) o2).url != null && ((WebsiteContact) o2).url.equals(url))
					return true;
			}

			return false;
		}
}
