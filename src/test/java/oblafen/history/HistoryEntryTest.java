/*
 * Checks that history entries keep their data when stored in either of two ways. A file transfer
 * turned into a HistoryEntry, written to a Parcel and read back through CREATOR, rebuilds a
 * FileTransferInfo with the same fields. A database row read through
 * HistoryHandler.entryFromCursorSimple has its junk bit split out of the extra column.
 */
package oblafen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.Parcel;

import oblafen.ft2.FileTransferInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryEntryTest {

	@Test
	public void fileTransferGoesThroughTheHistoryParcelAndBack() {
		FileTransferInfo info = new FileTransferInfo("sip:bob@ims.example.net", "/sdcard/a.jpg", "ft-1");
		info.isOutgoing = false;
		info.state = FileTransferInfo.STATE_FORBIDDEN;
		info.fileSize = 2048;
		info.errorCode = 403;
		info.deferredUrl = "https://ft.example.net/d/1";
		info.IMDN = "imdn-9";
		HistoryEntry entry = info.toHistoryEntry(null);
		entry.content2 = "contrib-5";
		entry.content6 = "msrp_done";
		entry.id = 42;

		Parcel parcel = Parcel.obtain();
		entry.writeToParcel(parcel, 0);
		// The read position must be rewound to the start of the written data before
		// createFromParcel, or reading would begin at the end of what was just written.
		parcel.setDataPosition(0);
		HistoryEntry copy = (HistoryEntry) HistoryEntry.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(HistoryEntry.TYPE_FILE_TRANSFER, copy.type);
		assertEquals(42, copy.id);
		assertEquals("contrib-5", copy.content2);
		assertEquals("msrp_done", copy.content6);
		assertEquals(entry.timestamp, copy.timestamp);
		assertTrue(copy.junk);
		FileTransferInfo back = FileTransferInfo.fromHistoryEntry(copy);
		assertFalse(back.isOutgoing);
		assertEquals("sip:bob@ims.example.net", back.remoteUri);
		assertEquals("/sdcard/a.jpg", back.filepath);
		assertEquals("ft-1", back.ftId);
		assertEquals(FileTransferInfo.STATE_FORBIDDEN, back.state);
		assertEquals(2048, back.fileSize);
		assertEquals(403, back.errorCode);
		assertEquals("https://ft.example.net/d/1", back.deferredUrl);
		assertEquals("imdn-9", back.IMDN);
	}

	@Test
	public void junkBitIsTakenOutOfExtraWhenARowIsRead() {
		String[] columns = {"_id", "type", "direction", "sns", "date", "content", "content2", "content3",
				"content4", "content5", "content6", "msgid", "remote_uri", "remote_name", "extra", "read"};
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(new Object[] {7L, HistoryEntry.TYPE_CHAT, 1, 0, 1000L, "hi", null, null, null, null, null,
				"m-1", "sip:eve@ims.example.net", "Eve", 1024 | 4, 1});
		cursor.moveToFirst();

		HistoryEntry entry = HistoryHandler.entryFromCursorSimple(cursor);
		cursor.close();

		assertTrue(entry.junk);
		// direction 1 in the row reads as an incoming message, so outgoing is false; read 1
		// likewise becomes true.
		assertFalse(entry.outgoing);
		assertEquals(4, entry.extra);
		assertEquals("m-1", entry.msgId);
		assertEquals(7, entry.id);
		assertTrue(entry.read);
	}
}
