/*
 * Holds an organization field; two entries are equal only when both the organization name and the
 * role match.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class OrganizationContact extends ContactDetail implements Serializable {
		public String organization;
		public String role;

		/**
		 * A null organization or role on the other entry makes it unequal, even when both sides
		 * hold null there.
		 */
		@Override
		public boolean equals(Object o2)
		{

			if (o2 != null && (o2 instanceof OrganizationContact))
			{
				if (((OrganizationContact) o2).organization != null && ((OrganizationContact) o2).organization.equals(organization))
					if (((OrganizationContact) o2).role != null && ((OrganizationContact) o2).role.equals(role))
						return true;
			}

			return false;
		}
}
