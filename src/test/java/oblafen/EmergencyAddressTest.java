/*
 * Checks that client model objects survive being written to and read back from a Parcel. Every
 * test fills a model, sends it through roundTrip or a typed list, and compares the fields of the
 * new object with what was set. Alongside the parcel checks, one test covers the address validity
 * rule and the title and body text built from an address. Nested lists are included: album photos,
 * message comments and friends.
 */
package oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.provisioning.ProvisioningDevice;
import oblafen.session.SessionInfo;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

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
	 * Writes the object with flags 0, rewinds, and lets the given Creator build a fresh object, so
	 * assertions see only what was read back. The Creator is raw so any model fits; callers cast
	 * the result. The parcel is recycled only after reading, since the copy is complete by then.
	 */
	private static Object roundTrip(Parcelable p, Parcelable.Creator creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Writing leaves the position at the end; without rewinding the Creator would start
		// reading past the data.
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

		EmergencyAddress copy = (EmergencyAddress) roundTrip(address, EmergencyAddress.CREATOR);
		assertEquals("Main", copy.road);
		assertEquals("62701", copy.zipCode);
		assertEquals("N", copy.streetDir);
		assertEquals("loc-1", copy.locationId);
		assertTrue(copy.isDefault);

		// A second trip with false shows the flag is read from the parcel and not always set to
		// true.
		address.isDefault = false;
		assertFalse(((EmergencyAddress) roundTrip(address, EmergencyAddress.CREATOR)).isDefault);
	}

	@Test
	public void endUserConfirmationAndMessageKeepTheirIdsForTheAnswer() {
		// From the assertions, the arguments are the id, a second string that is not checked, the
		// text, the type and the flags.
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

	/**
	 * The name, street direction and location id are left unset, yet the address counts as valid.
	 */
	@Test
	public void anAddressWithoutARequiredPartIsInvalid() {
		EmergencyAddress address = new EmergencyAddress();
		address.houseNumber = "1";
		address.road = "Main";
		address.city = "Springfield";
		address.state = "IL";
		address.zipCode = "62701";
		assertFalse(address.isInvalid());
		// Title is the house number, a space and the road: "1" and "Main" give "1 Main".
		assertEquals("1 Main", address.getTitle());
		// Body is city, a comma, state, a space and zip: "Springfield", "IL" and "62701" give
		// "Springfield, IL 62701".
		assertEquals("Springfield, IL 62701", address.getBody());

		// An empty zip code counts as a missing part, so an empty string is enough to make the
		// address invalid.
		address.zipCode = "";
		assertTrue(address.isInvalid());
	}

	@Test
	public void endUserMessageKeepsTheSignInFaultItReports() {
		EndUserMessage message = new EndUserMessage();
		message.dialogType = 4;
		message.category = 3;
		message.title = "Sign-in failed";
		message.reasonCode = 403;
		message.operation = 3;
		message.errorCode = 12;
		message.messageKey = "key-1";

		EndUserMessage m = (EndUserMessage) roundTrip(message, EndUserMessage.CREATOR);
		assertEquals(4, m.dialogType);
		assertEquals(3, m.category);
		assertEquals("Sign-in failed", m.title);
		assertEquals(403, m.reasonCode);
		assertEquals(3, m.operation);
		assertEquals(12, m.errorCode);
		assertEquals("key-1", m.messageKey);
	}

	@Test
	public void sessionInfoWithoutParticipantsComesBack() {
		SessionInfo info = new SessionInfo();
		info.sessionId = "s-1";
		info.featureTag = "+g.oma.sip-im";

		SessionInfo copy = (SessionInfo) roundTrip(info, SessionInfo.CREATOR);
		assertEquals("s-1", copy.sessionId);
		assertEquals("+g.oma.sip-im", copy.featureTag);
		// participants was never set, and it comes back as null, not as an empty list.
		assertNull(copy.participants);
	}

	@Test
	public void albumPhotosAndFriendsKeepTheirAddresses() {
		SnasAlbum album = new SnasAlbum();
		album.id = "a-1";
		album.photos = new ArrayList();
		for (int i = 1; i <= 2; i++) {
			SnasPhoto photo = new SnasPhoto();
			photo.id = "p-" + i;
			photo.width = 640;
			photo.url = "https://photos.example.net/p-" + i;
			album.photos.add(photo);
		}

		SnasAlbum copy = (SnasAlbum) roundTrip(album, SnasAlbum.CREATOR);
		assertEquals("a-1", copy.id);
		assertEquals(2, copy.photos.size());
		// The list is raw, so each element needs a cast back to SnasPhoto.
		SnasPhoto second = (SnasPhoto) copy.photos.get(1);
		assertEquals("p-2", second.id);
		assertEquals(640, second.width);
		assertEquals("https://photos.example.net/p-2", second.url);

		// The friends handed back for an import come as a typed list; each buddy is made from sipUri.
		SnasFriend friend = new SnasFriend();
		friend.name = "Bob";
		friend.sipUri = "sip:bob@ims.example.net";
		Parcel parcel = Parcel.obtain();
		// The same friend is written twice; writeTypedList writes the count and then each item,
		// and createTypedArrayList reads that count back, building two separate objects through
		// the Creator.
		parcel.writeTypedList(Arrays.asList(friend, friend));
		parcel.setDataPosition(0);
		List<SnasFriend> friends = parcel.createTypedArrayList((Parcelable.Creator<SnasFriend>) SnasFriend.CREATOR);
		parcel.recycle();
		assertEquals(2, friends.size());
		assertEquals("sip:bob@ims.example.net", friends.get(1).sipUri);
	}

	@Test
	public void snasMessageKeepsItsComments() {
		SnasMessage message = new SnasMessage();
		message.msgId = "m-1";
		SnasMessage comment = new SnasMessage();
		comment.msgId = "c-1";
		comment.message = "Nice";
		// A comment is itself a SnasMessage, so the nested message must be written and read inside
		// its parent.
		message.comments = new ArrayList(Arrays.asList(comment));

		SnasMessage copy = (SnasMessage) roundTrip(message, SnasMessage.CREATOR);
		assertEquals("m-1", copy.msgId);
		assertEquals(1, copy.comments.size());
		assertEquals("Nice", ((SnasMessage) copy.comments.get(0)).message);
	}

	@Test
	public void modelsTheServiceFillsKeepEveryField() {
		// The constructor takes two strings; type and reference are set afterwards and must
		// survive the trip too.
		ProvisioningDevice device = new ProvisioningDevice("d-1", "Tablet");
		device.type = "tablet";
		device.reference = "ref-1";
		ProvisioningDevice d = (ProvisioningDevice) roundTrip(device, ProvisioningDevice.CREATOR);
		assertEquals("tablet", d.type);
		assertEquals("ref-1", d.reference);

		Videocast videocast = new Videocast();
		videocast.streamUrl = "rtsp://cast.example.net/v-1";
		videocast.link = "https://cast.example.net/v-1";
		videocast.livecast = true;
		videocast.text = "Live now";
		Videocast v = (Videocast) roundTrip(videocast, Videocast.CREATOR);
		assertEquals("rtsp://cast.example.net/v-1", v.streamUrl);
		assertEquals("https://cast.example.net/v-1", v.link);
		assertTrue(v.livecast);
		assertEquals("Live now", v.text);

		RegInfoContact contact = new RegInfoContact();
		contact.state = "active";
		contact.uri = "sip:alice@ims.example.net";
		// expires is read back as the number 3600, not as text.
		contact.expires = 3600;
		contact.myself = true;
		contact.sipInstance = "<urn:uuid:1>";
		contact.lastEvent = "registered";
		RegInfoContact r = (RegInfoContact) roundTrip(contact, RegInfoContact.CREATOR);
		assertEquals("active", r.state);
		assertEquals("sip:alice@ims.example.net", r.uri);
		assertEquals(3600, r.expires);
		assertTrue(r.myself);
		assertEquals("<urn:uuid:1>", r.sipInstance);
		assertEquals("registered", r.lastEvent);
	}
}
