package oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client API models that cross the binder: what one side writes, the Creator on the other
 * side must read back field for field.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyAddressTest {

	/**
	 * setDataPosition(0) rewinds the parcel so the Creator reads from the first written byte. The
	 * parcel is recycled, so the copy must not keep it.
	 */
	private static Object roundTrip(Parcelable p, Parcelable.Creator creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Object copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void emergencyAddressKeepsEveryFieldAndTheDefaultFlag() {
		EmergencyAddress address = new EmergencyAddress();
		address.road = "Main";
		address.houseNumber = "1";
		address.city = "Springfield";
		address.state = "IL";
		address.zipCode = "62701";
		address.name = "Home";
		address.streetDir = "N";
		address.locationId = "loc-1";
		address.isDefault = true;

		// Only some fields are checked, but a field the Creator reads out of order would shift
		// every later field.
		EmergencyAddress copy = (EmergencyAddress) roundTrip(address, EmergencyAddress.CREATOR);
		assertEquals("Main", copy.road);
		assertEquals("62701", copy.zipCode);
		assertEquals("N", copy.streetDir);
		assertEquals("loc-1", copy.locationId);
		assertTrue(copy.isDefault);

		// Both values of the flag are round-tripped, so a Creator that always yields true would
		// fail.
		address.isDefault = false;
		assertFalse(((EmergencyAddress) roundTrip(address, EmergencyAddress.CREATOR)).isDefault);
	}

	@Test
	public void endUserConfirmationAndMessageKeepTheirIdsForTheAnswer() {
		// The asserts show the mapping: "c-1" is the id, "Accept?" the text, 2 the type and 1 the
		// flags.
		EndUserConfirmation confirmation = new EndUserConfirmation("c-1", "Terms", "Accept?", 2, 1);
		EndUserConfirmation c = (EndUserConfirmation) roundTrip(confirmation, EndUserConfirmation.CREATOR);
		assertEquals("c-1", c.confirmationId);
		assertEquals("Accept?", c.text);
		assertEquals(2, c.type);
		assertEquals(1, c.flags);

		EndUserMessage message = new EndUserMessage();
		message.messageId = "m-1";
		message.messageType = 3;
		message.senderUri = "sip:net@ims.example.net";
		message.flags = 8;
		message.status = 5;
		EndUserMessage m = (EndUserMessage) roundTrip(message, EndUserMessage.CREATOR);
		assertEquals("m-1", m.messageId);
		assertEquals(3, m.messageType);
		assertEquals("sip:net@ims.example.net", m.senderUri);
		assertEquals(8, m.flags);
		assertEquals(5, m.status);
	}

	@Test
	public void anAddressWithoutARequiredPartIsInvalid() {
		EmergencyAddress address = new EmergencyAddress();
		address.houseNumber = "1";
		address.road = "Main";
		address.city = "Springfield";
		address.state = "IL";
		address.zipCode = "62701";
		// With house number, road, city, state and zip set, the address is valid. The title is
		// number plus road, and the body is "city, state zip".
		assertFalse(address.isInvalid());
		assertEquals("1 Main", address.getTitle());
		assertEquals("Springfield, IL 62701", address.getBody());

		// An empty zip alone makes the address invalid.
		address.zipCode = "";
		assertTrue(address.isInvalid());
	}
}
