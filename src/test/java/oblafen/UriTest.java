/*
 * Checks that Uri parses SIP name-addr and tel strings into user, host and display name. It also
 * covers comparing phone numbers written in different forms, converting between address-book and
 * SIP forms, and keeping every field through a Parcel round trip.
 */
package oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriTest {

	@Test
	public void sipAndTelAddressesGiveTheirUserPartAndHost() {
		// getValue drops the quoted display name and angle brackets and returns only the bracketed
		// URI.
		Uri sip = new Uri("\"Bob\" <sip:+15551234567@ims.example.net>");
		assertEquals("sip:+15551234567@ims.example.net", sip.getValue());
		assertEquals("Bob", sip.displayName);
		assertEquals("+15551234567", sip.getUsername());
		assertEquals("ims.example.net", sip.getDomain());
		assertTrue(sip.isUsernamePhoneNumber());
		assertFalse(sip.isTelUri());

		// The number is the username with its parameter dropped, and getDomain is null even though
		// phone-context names a host.
		Uri tel = new Uri("tel:+15551234567;phone-context=ims.example.net");
		assertTrue(tel.isTelUri());
		assertEquals("+15551234567", tel.getUsername());
		assertNull(tel.getDomain());

		Uri name = new Uri("sip:alice@ims.example.net");
		// A user part made of letters is not a phone number, though it still counts as a user.
		assertFalse(name.isUsernamePhoneNumber());
		assertTrue(name.hasUser());
	}

	@Test
	public void numbersMatchAcrossFormsAndCountryPrefix() {
		// Spaces, brackets, dashes and the +1 prefix are all ignored, so "+1 (555) 123-4567"
		// matches 5551234567.
		assertTrue(Uri.isPhoneNumberEqual("tel:+1 (555) 123-4567", "sip:5551234567@ims.example.net"));
		assertFalse(Uri.isPhoneNumberEqual("tel:+15551234567", "tel:+15551234568"));
		// An empty string matches no number.
		assertFalse(Uri.isPhoneNumberEqual("tel:+15551234567", ""));
		assertTrue(Uri.isUsernameEqual("sip:+15551234567@a.example", "tel:+15551234567"));
		assertFalse(new Uri("sip:+15551234567@a.example").equalsUsername("sip:+15557654321@a.example"));
	}

	@Test
	public void addressBookFormsAddAndDropTheSipScheme() {
		// The sip: scheme is added only when missing, and formatToAndroidField removes it.
		assertEquals("sip:alice@ims.example.net", Uri.formatAndroidSipUriField("alice@ims.example.net"));
		assertEquals("sip:alice@ims.example.net", Uri.formatAndroidSipUriField("sip:alice@ims.example.net"));
		assertEquals("alice@ims.example.net", Uri.formatToAndroidField("sip:alice@ims.example.net"));
		assertEquals("sip:bob@h.example", Uri.extractSipUri("Bob <sip:bob@h.example>"));
	}

	@Test
	public void parcelRoundTripKeepsTheBuddyData() {
		Uri uri = new Uri("sip:+15551234567@ims.example.net", "Bob");
		uri.buddyUID = "uid-7";
		uri.type = 4;
		// Two bits are set. After the round trip hasService is true for a set bit and false for an
		// unset one.
		uri.serviceCaps = 16384 | 64;
		uri.serviceCapsTimestamp = 1234567L;
		uri.extra = 2;
		uri.contactId = 42L;
		uri.lookupKey = "lk";

		Parcel parcel = Parcel.obtain();
		uri.writeToParcel(parcel, 0);
		// Rewinds to the start so createFromParcel reads what writeToParcel wrote.
		parcel.setDataPosition(0);
		Uri copy = (Uri) Uri.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// The copy must compare equal to the original.
		assertEquals(uri, copy);
		assertEquals("Bob", copy.displayName);
		assertEquals("uid-7", copy.buddyUID);
		assertEquals(4, copy.type);
		assertEquals(1234567L, copy.serviceCapsTimestamp);
		assertEquals(2, copy.extra);
		assertEquals(42L, copy.contactId);
		assertEquals("lk", copy.lookupKey);
		assertTrue(copy.hasService(64));
		assertTrue(copy.isVideoCallingEnabled());
		assertFalse(copy.hasService(32));
	}
}
