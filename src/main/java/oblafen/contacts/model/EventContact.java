/*
 * Holds a dated event field whose equality depends only on the start date string and the type.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class EventContact extends ContactDetail implements Serializable {
		public String startDate;
		public String label;
		public int type;

		/**
		 * The label is ignored, and an entry whose startDate is null is not equal even to itself.
		 */
		@Override
		public boolean equals(Object o2)
		{

			if (o2 != null && (o2 instanceof EventContact))
			{
				if (((EventContact) o2).startDate != null && ((EventContact) o2).startDate.equals(startDate) && ((EventContact) o2).type == type)
					return true;
			}

			return false;
		}
}
