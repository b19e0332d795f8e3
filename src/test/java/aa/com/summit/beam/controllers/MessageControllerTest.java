/*
 * Writes a small file with an unknown extension into the app cache, hands its file Uri to the
 * MessageController singleton as picked media, and checks that no attachment is kept.
 */
package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertFalse;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Media picked for a message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageControllerTest {

	@Test
	public void aPickedFileOfATypeThePhoneDoesNotKnowIsLeftOut() throws Exception {
		// The extension is what matters here; the bytes are written only so the file exists with
		// some content.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.zzq");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] {1, 2, 3});
		out.close();
		ArrayList<Uri> media = new ArrayList<Uri>();
		media.add(Uri.fromFile(picked));

		MessageController.getInstance().handleMediaAttachments(media);

		assertFalse(MessageController.getInstance().hasAttachments());
	}
}
