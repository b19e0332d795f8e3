/*
 * Saves the edited contact in the background, then updates the contact card screen. saveContact
 * finds the root ContactDetail among the entries, deletes the previous photo file, adds a
 * PhotoContact built from the editor's bitmaps, and writes everything through BroadworksClient
 * under a new or existing id. finishSave recycles and clears the editor's three bitmaps. It then
 * refreshes an open contact card fragment, or queues a new one built from the saved root contact.
 * An exception in either phase is printed and swallowed.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactCardFragment;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactField;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.PhotoContact;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

class ContactSaveTask extends AsyncTask<Void, Void, Void>
{
    private final Context context;
    private final BroadworksClient database;
    private final boolean isNew;
    /**
     * Holds the caller's list itself, so the photo entry that saveContact appends is visible to
     * the caller.
     */
    private final ArrayList entries;
    final ContactEditController editor;
    /**
     * Found in saveContact and reused by finishSave to build the card arguments.
     */
    private ContactDetail rootContact;

    @Override
    protected Void doInBackground(Void... voids)
    {
        return saveContact(voids);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        finishSave(result);
    }

    public ContactSaveTask(ContactEditController editor, Context context, boolean isNewContact, ArrayList contactEntries)
    {
        this.editor = editor;
        this.context = context;
        isNew = isNewContact;
        entries = contactEntries;
        database = new BroadworksClient(context);
    }

    protected Void saveContact(Void... voids)
    {
        try
        {
            // If several entries have the root type, the last one wins. If none does, rootContact
            // stays null, the later field writes throw, and the catch below ends the save.
            for (ContactField f : (ArrayList<ContactField>) entries)
                if (f.contactType == ContactType.CONTACT_ROOT_TYPE)
                    rootContact = (ContactDetail) f;

            if (editor.contactCard != null && editor.contactCard.getPhotos().size() > 0)
            {
                PhotoContact oldPhoto = (PhotoContact) editor.contactCard.getPhotos().get(0);
                // The old photo file is removed whenever the card already had a photo, whether or
                // not a new one was chosen.
                File oldFile = new File(oldPhoto.photoUri);
                oldFile.delete();
            }

            // A new photo entry is added only when both the full-size and the scaled bitmap exist,
            // as CameraPhotoTask leaves them after a successful decode.
            if (editor.fileBitmap != null && editor.photoBitmap != null) //create new avatar
            {
                PhotoContact newPhoto = new PhotoContact();
                newPhoto.contactType = ContactType.CONTACT_PHOTO_TYPE;
                newPhoto.headerType = HeaderType.HEADER_WORK;

                File imageFile = editor.saveBitmapToFile(context);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The stored bytes are photoBitmap encoded as JPEG at quality 80. The saved file
                // supplies only photoUri, and only if it was written.
                editor.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                newPhoto.photoData = bos.toByteArray();
                if (imageFile != null)
                    newPhoto.photoUri = imageFile.getAbsolutePath();
                entries.add(newPhoto);
            }
            if (isNew)
            {
                // The int returned by deleteStale(true) becomes both contactId and photoId of the
                // new contact. The new contact is always stored unstarred and custom.
                int contactId = database.deleteStale(true);
                rootContact.contactId = contactId;
                rootContact.photoId = contactId;
                rootContact.starred = false;
                rootContact.isCustom = true;
                database.updateEntry(rootContact, entries, true);
            }
            else
            {
                // An existing contact keeps the id, photoId, starred flag and isCustom of the
                // loaded card, whatever the edited root holds.
                rootContact.contactId = editor.contactCard.getDetail().contactId;
                rootContact.photoId = editor.contactCard.getDetail().photoId;
                rootContact.starred = editor.contactCard.getDetail().starred;
                rootContact.isCustom = editor.contactCard.getDetail().isCustom;
                database.removeEntry(rootContact, entries, true);
            }
            // The 400 ms pause happens only while the edit screen is visible, and it delays
            // finishSave by that long.
            if (SettingsManager.getInstance().isFragmentVisible(ScreenType.CONTACT_EDIT.name()))
                Thread.sleep(400L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected void finishSave(Void result)
    {
        try
        {
            if (editor.fileBitmap != null)
            {
                // Each bitmap is recycled and then nulled, so the editor holds no reference to
                // freed pixels.
                editor.fileBitmap.recycle();
                editor.fileBitmap = null;
            }
            if (editor.photoBitmap != null)
            {
                editor.photoBitmap.recycle();
                editor.photoBitmap = null;
            }
            if (editor.avatarBitmap != null)
            {
                editor.avatarBitmap.recycle();
                editor.avatarBitmap = null;
            }
            Fragment fragment = HomeFragmentsViewsController.getInstance().getFragmentStack().findFragment(ScreenType.CONTACT_CARD.name());
            // An open card is refreshed in place. Otherwise a card screen is queued with arguments
            // from rootContact.
            if (fragment != null)
            {
                ((ContactCardFragment) fragment).refreshViews();
            }
            else
            {
                Bundle args = ContactCardFragment.createArgumentsFromData(rootContact);
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_CARD.name(), args, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
