/*
 * Checks that a schedule message row's attachment_count column follows its attachment rows through
 * the insert and delete triggers. The tables and triggers come from the entity classes' own create
 * statements, run on an in-memory database. The test stores a message row, then its attachment
 * rows, the way the store path does. It reads the count back with plain SQL after the first save
 * and again after an update that swaps the attachments.
 */
package com.pelvatix.bvolte.vzmsgs.schedulemessage;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The schedule message tables with their attachment-count triggers, as the app database creates them.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    /**
     * Every attachment uses the same JPEG type under one cache path, so only the name tells them
     * apart.
     */
    private static Attachment image(String name) {
        return new Attachment(name, "image/jpeg", Uri.parse("file:///cache/schedulemessage/sent/1/" + name));
    }

    /** As ScheduledMessagingManager stores one: the row, then its attachment rows. */
    private static void insertAttachments(SQLiteDatabase db, long msgId, List<Attachment> attachments) {
        // Sequence numbers start at 1 and go up by one per attachment in list order, so two
        // attachments get 1 and 2.
        int order = 1;
        for (Attachment item : attachments) {
            // The message id has to be set before toContentValues, because it links the row to its
            // message and the later delete matches on msg_id.
            item.setMsgId(msgId);
            item.setSequence(order++);
            // insertOrThrow makes a failed insert fail the test instead of returning -1 quietly.
            db.insertOrThrow(Attachment._TABLE_NAME, null, item.toContentValues());
        }
    }

    private static long storedCount(SQLiteDatabase db, long msgId) {
        // longForQuery returns the first column of the first row and throws if the id matches no
        // row.
        return DatabaseUtils.longForQuery(db, "SELECT attachment_count FROM schedule_message WHERE _id = ?",
                new String[] { Long.toString(msgId) });
    }

    @Test
    public void attachmentCountFollowsTheAttachmentRows() {
        // A null path gives an in-memory database, so each run starts with no tables and nothing
        // lasts past close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(new ScheduleMessage().getCreateSQL());
        db.execSQL(new Attachment().getCreateSQL());
        // The triggers are created only after the attachment table they fire on exists.
        db.execSQL(new Attachment().getCreateSQLInsertTrigger());
        db.execSQL(new Attachment().getCreateSQLDeleteTrigger());

        // created with two attachments
        ScheduleMessage msg = new ScheduleMessage();
        ArrayList<String> recipients = new ArrayList<String>(Arrays.asList("5550100000"));
        msg.setRecipients(recipients);
        msg.buildConversationIdHash(recipients);
        msg.setDatetime(1700000000000L);
        msg.setMessage("see you at six");
        msg.setAttachments(new ArrayList<Attachment>(Arrays.asList(image("a.jpg"), image("b.jpg"))));
        // The returned row id is the msg_id that the attachment rows and the count query use.
        long id = db.insertOrThrow(ScheduleMessage._TABLE_NAME, null, msg.toContentValues());
        insertAttachments(db, id, msg.getAttachments());
        assertEquals(2, storedCount(db, id));

        // updated down to one: the row is rewritten, its attachment rows replaced
        msg.setAttachments(new ArrayList<Attachment>(Arrays.asList(image("c.jpg"))));
        // Update, then delete, then insert: the two old rows leave and one new row comes in, so a
        // trigger-kept count goes 2 - 2 + 1 = 1.
        db.update(ScheduleMessage._TABLE_NAME, msg.toContentValues(), "_id=" + id, null);
        db.delete(Attachment._TABLE_NAME, "msg_id=" + id, null);
        insertAttachments(db, id, msg.getAttachments());
        assertEquals(1, storedCount(db, id));
        db.close();
    }
}
