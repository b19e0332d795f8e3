/*
 * Keeps the editable row model behind a contact edit screen: a name row, a work and a personal
 * section header, and phone, email, address, website and event rows under them, all in one list
 * with a per-header count of field rows. initFields builds the list from a stored ContactCard, the
 * header menu and the add-phone flow insert rows, and removeItem drops them. After each change the
 * two headers are reordered so the personal header leads only when the work section is empty, and
 * the adapter is told which rows moved or were inserted. saveContact validates the rows, turns
 * them back into contact model fields and hands them to a background task, while other tasks
 * decode the avatar, reset the card, or capture and crop photos. The expected call order is
 * bindViews, then setContactCard and setNewContact when editing, then initFields, before any row
 * operation.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.adapter.ContactEditAdapter;
import aa.com.summit.beam.adapter.FieldMenuAdapter;
import aa.com.summit.beam.models.AddressItem;
import aa.com.summit.beam.models.BaseItem;
import aa.com.summit.beam.models.CallInfo2;
import aa.com.summit.beam.models.ContactEmail;
import aa.com.summit.beam.models.ContactEvent;
import aa.com.summit.beam.models.ContactFieldType;
import aa.com.summit.beam.models.ContactHeader;
import aa.com.summit.beam.models.ContactPhone;
import aa.com.summit.beam.models.ContactWebsite;
import aa.com.summit.beam.models.FieldSectionType;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.ContactEditFragment;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.ContactLookup;
import oblafen.contacts.model.AddressContact;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactField;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.EmailContact;
import oblafen.contacts.model.EventContact;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.OrganizationContact;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.model.WebsiteContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactEditController {

    /**
     * Fixed name for the one temporary picture, so every tempPictureFile call resolves to the same
     * path and deleteTempPicture removes exactly that file.
     */
    public static String TEMP_PICTURE_NAME = "tempEditContactPicture.png";

    /**
     * Saved photos are named PHOTO_PREFIX, then the current time in milliseconds, then
     * JPEG_SUFFIX, which keeps names distinct between saves made in different milliseconds.
     */
    public static String PHOTO_PREFIX = "Contact-";

    public static String JPEG_SUFFIX = ".jpeg";

    /**
     * The activity and fragment are held weakly so the controller does not keep them reachable;
     * get() returns null once they are collected, and the methods here call through the result
     * directly.
     */
    final WeakReference<Activity> activityRef;
    final WeakReference<ContactEditFragment> fragmentRef;

    /**
     * Set by bindViews and null until then, so initFields and every row operation depend on
     * bindViews having run first.
     */
    private WeakReference<FieldMenuAdapter> fieldMenuRef;
    WeakReference<ContactEditAdapter> adapterRef;

    private WeakReference<RecyclerView> recyclerRef;

    private WeakReference<TextView> titleRef;

    /**
     * Row index where addItem puts a new row; onHeaderSelected sets it to one below the tapped
     * header.
     */
    private int insertPosition;

    /**
     * Section that rows made by createItem and counted by addItem belong to, taken from the last
     * header tapped.
     */
    private HeaderType currentHeader;

    /**
     * Row model for the adapter. initFields puts the name row at index 0, then the two section
     * headers, each followed by its field rows, in whichever order the header rules choose.
     */
    private ArrayList items;

    /**
     * Maps every HeaderType to the number of field rows under that header, not counting the header
     * row itself; the insert and move rules read these counts, so they must stay in step with
     * items.
     */
    private HashMap headerCounts;

    /**
     * Phone row built from an incoming number, waiting in the add-phone menu until applyPhoneType
     * gives it a type and section, or onAddPhoneCancelled drops it.
     */
    private ContactPhone pendingPhone;

    /**
     * photoBitmap is the picture saveBitmapToFile writes; the other two bitmaps are only stored
     * and returned by this class.
     */
    Bitmap photoBitmap = null;

    Bitmap fileBitmap = null;

    Bitmap avatarBitmap = null;

    /**
     * When true, initHeaders skips avatar decoding, and the flag is passed on to ContactSaveTask.
     */
    private boolean isNew = false;

    /**
     * Card being edited; when it is null, initFields builds an empty name row and no field rows,
     * and reset and delete do nothing.
     */
    ContactCard contactCard = null;

    /**
     * Row to highlight after a failed validation, or -1 for none; scrollToError consumes and
     * clears it.
     */
    private int errorIndex = -1;

    /**
     * Only captures the activity and fragment; bindViews must follow before any method that
     * touches the adapter, list, menu or title.
     */
    public ContactEditController(Activity activity, ContactEditFragment fragment) {
        activityRef = new WeakReference(activity);
        fragmentRef = new WeakReference(fragment);
    }

    public void bindViews(TextView title, FieldMenuAdapter menuAdapter, RecyclerView recyclerView, ContactEditAdapter editAdapter) {
        titleRef = new WeakReference(title);
        fieldMenuRef = new WeakReference(menuAdapter);
        recyclerRef = new WeakReference(recyclerView);
        adapterRef = new WeakReference(editAdapter);
    }

    /**
     * Builds the row list from scratch and hands it to the adapter, so it needs bindViews first
     * and, when editing, setContactCard. The name row is seeded from the card's detail, and an
     * organization entry fills company and position on that same row rather than adding one.
     */
    public void initFields() {
        items = new ArrayList();

        CallInfo2 callInfo = new CallInfo2();
        callInfo.sectionType = FieldSectionType.ROOT_SECTION;
        callInfo.headerType = HeaderType.HEADER_WORK;

        if (contactCard != null) {
            callInfo.firstName = contactCard.getDetail().firstName;
            callInfo.middleName = contactCard.getDetail().middleName;
            callInfo.lastName = contactCard.getDetail().lastName;
            callInfo.namePrefix = contactCard.getDetail().prefix;
            callInfo.nameSuffix = contactCard.getDetail().suffix;
            callInfo.fullName = callInfo.buildFullName();
        }

        items.add(callInfo);

        ContactHeader workHeader = new ContactHeader();
        workHeader.sectionType = FieldSectionType.HEADER;
        workHeader.headerType = HeaderType.HEADER_WORK;
        workHeader.title = activityRef.get().getString(R.string.contact_edit_header_work);
        items.add(workHeader);

        ContactHeader personalHeader = new ContactHeader();
        personalHeader.sectionType = FieldSectionType.HEADER;
        personalHeader.headerType = HeaderType.HEADER_PERSONAL;
        personalHeader.title = activityRef.get().getString(R.string.contact_edit_header_personal);
        items.add(personalHeader);

        // Every header type starts at zero so later get() calls never return null before the int
        // cast.
        headerCounts = new HashMap();
        HeaderType[] headerTypeValues = HeaderType.values();
        for (HeaderType headerType: headerTypeValues) {
            headerCounts.put(headerType, 0);
        }

        if (contactCard != null) {
            // Indexing values() by each entry's header ordinal yields the HeaderType constant
            // stored on the new row.
            HeaderType[] headerTypes = HeaderType.values();

            for (ContactField field : (ArrayList<ContactField>)contactCard.getEntries()) {
                if (field.contactType == ContactType.CONTACT_PHONE_TYPE) {
                    PhoneContact phoneContact = (PhoneContact)field;
                    ContactPhone contactPhone = new ContactPhone();
                    contactPhone.sectionType = FieldSectionType.PHONE;
                    contactPhone.headerType = headerTypes[phoneContact.headerType.ordinal()];
                    contactPhone.number = phoneContact.formattedNumber;
                    contactPhone.typeLabel = phoneContact.numberLabel;
                    contactPhone.typeCode = phoneContact.numberType;

                    // Work rows go at work count + 2 because the name row is at 0 and the work
                    // header at 1; with two work rows already at 2 and 3, the third lands at 4,
                    // pushing the personal header down. Personal rows are appended to the end.
                    if (contactPhone.headerType == HeaderType.HEADER_WORK) {
                        items.add((int)headerCounts.get(HeaderType.HEADER_WORK) + 2, contactPhone);
                    } else {
                        items.add(contactPhone);
                    }

                    headerCounts.put(contactPhone.headerType, (int)headerCounts.get(contactPhone.headerType) + 1);
                }
                else if (field.contactType == ContactType.CONTACT_EMAIL_TYPE) {
                    EmailContact emailContact = (EmailContact)field;
                    ContactEmail contactEmail = new ContactEmail();
                    contactEmail.sectionType = FieldSectionType.EMAIL;
                    contactEmail.headerType = headerTypes[emailContact.headerType.ordinal()];
                    contactEmail.address = emailContact.email;

                    if (contactEmail.headerType == HeaderType.HEADER_WORK) {
                        items.add((int)headerCounts.get(HeaderType.HEADER_WORK) + 2, contactEmail);
                    } else {
                        items.add(contactEmail);
                    }

                    headerCounts.put(contactEmail.headerType, (int)headerCounts.get(contactEmail.headerType) + 1);
                }
                else if (field.contactType == ContactType.CONTACT_ADDRESS_TYPE) {
                    AddressContact addressContact = (AddressContact)field;
                    AddressItem contactAddress = new AddressItem();
                    contactAddress.sectionType = FieldSectionType.ADDRESS;
                    contactAddress.headerType = headerTypes[addressContact.headerType.ordinal()];

                    // The limit of -1 keeps trailing empty parts, so a value with empty trailing
                    // parts still yields five entries; the stored value is expected to hold at
                    // least five semicolon-separated parts.
                    String[] addressDetail = addressContact.address.split(";", -1);
                    contactAddress.street = addressDetail[0];
                    contactAddress.city = addressDetail[1];
                    contactAddress.region = addressDetail[2];
                    contactAddress.postalCode = addressDetail[3];
                    contactAddress.country = addressDetail[4];

                    if (contactAddress.headerType == HeaderType.HEADER_WORK) {
                        items.add((int)headerCounts.get(HeaderType.HEADER_WORK) + 2, contactAddress);
                    } else {
                        items.add(contactAddress);
                    }

                    headerCounts.put(contactAddress.headerType, (int)headerCounts.get(contactAddress.headerType) + 1);

                }
                else if (field.contactType == ContactType.CONTACT_WEBSITE_TYPE) {
                    WebsiteContact websiteContact = (WebsiteContact)field;
                    ContactWebsite contactWebsite = new ContactWebsite();
                    contactWebsite.sectionType = FieldSectionType.WEBSITE;
                    contactWebsite.headerType = headerTypes[websiteContact.headerType.ordinal()];
                    contactWebsite.url = websiteContact.url;

                    if (contactWebsite.headerType == HeaderType.HEADER_WORK) {
                        items.add((int)headerCounts.get(HeaderType.HEADER_WORK) + 2, contactWebsite);
                    } else {
                        items.add(contactWebsite);
                    }

                    headerCounts.put(contactWebsite.headerType, (int)headerCounts.get(contactWebsite.headerType) + 1);

                } else if (field.contactType == ContactType.CONTACT_ORG_TYPE) {
                    // Organization data fills the name row and is not counted under any header.
                    OrganizationContact organizationContact = (OrganizationContact)field;
                    callInfo.company = organizationContact.organization;
                    callInfo.position = organizationContact.role;
                } else if (field.contactType == ContactType.CONTACT_EVENT_TYPE) {
                    EventContact eventContact = (EventContact)field;
                    ContactEvent contactEvent = new ContactEvent();
                    contactEvent.sectionType = FieldSectionType.EVENT;
                    contactEvent.headerType = headerTypes[eventContact.headerType.ordinal()];
                    contactEvent.date = eventContact.startDate;
                    contactEvent.label = eventContact.label;
                    contactEvent.typeCode = eventContact.type;

                    if (contactEvent.headerType == HeaderType.HEADER_WORK) {
                        items.add((int)headerCounts.get(HeaderType.HEADER_WORK) + 2, contactEvent);
                    } else {
                        items.add(contactEvent);
                    }

                    headerCounts.put(contactEvent.headerType, (int)headerCounts.get(contactEvent.headerType) + 1);

                }
            }

        }

        // Example: a card with only a personal phone and email ends as name, personal header,
        // phone, email, work header.
        if ((int)headerCounts.get(HeaderType.HEADER_WORK) == 0 && (int)headerCounts.get(HeaderType.HEADER_PERSONAL) > 0) {
            // if there are no work items, but there are personal items, then move the personal header up
            BaseItem oldHeader = (BaseItem)items.remove(1);
            items.add(oldHeader);
        }

        // The finished list goes to the adapter once; later changes are reported to it through the
        // notifyItem calls below.
        adapterRef.get().setItems(items);
    }

    /**
     * Starts the add-phone flow for a number supplied from elsewhere: the row is built now but
     * only placed in items when applyPhoneType runs.
     */
    public void setPendingPhoneNumber(String number) {
        pendingPhone = new ContactPhone();
        pendingPhone.sectionType = FieldSectionType.PHONE;
        pendingPhone.headerType = HeaderType.HEADER_WORK;
        pendingPhone.number = number;
        fragmentRef.get().showAddPhoneMenu();
    }

    public void initHeaders() {
        // Avatar decoding runs only for an existing contact.
        if (!isNew) {
            new AvatarDecodeTask(this).execute();
        }
    }

    /**
     * After validateFields has set errorIndex, redraws that row so its error flag shows, scrolls
     * to it, and resets the index so a second call does nothing.
     */
    public void scrollToError() {
        if (errorIndex != -1) {
            adapterRef.get().notifyItemChanged(errorIndex);
            recyclerRef.get().smoothScrollToPosition(errorIndex);
            errorIndex = -1;
        }
    }

    /**
     * Reloads the stored card by id in a background task; with no card or no detail nothing
     * happens.
     */
    public void resetContact() {
        if (contactCard != null && contactCard.getDetail() != null) {
            new ContactCardResetTask(this, activityRef.get(), contactCard.getDetail().contactId).execute();
        }
    }

    /**
     * insertPosition is the row just under the tapped header, so by default addItem puts the new
     * row at the top of that section.
     */
    public void onHeaderSelected(int position, ContactHeader header) {
        insertPosition = position + 1;
        currentHeader = header.headerType;
        fieldMenuRef.get().setItems(allowedTypes(header));
        fieldMenuRef.get().notifyDataSetChanged();
        titleRef.get().setText(header.title);
        fragmentRef.get().showFieldMenu();
    }

    /**
     * Completes the pending phone: fieldType picks type code 1 to 5 and its label, other field
     * types leave the type unset, and headerType picks the section. Nothing happens when no phone
     * is pending. The count is raised before the placement checks, so a work count of zero below
     * means the phone is not joining the work section.
     */
    public void applyPhoneType(ContactFieldType fieldType, HeaderType headerType) {
        if (pendingPhone != null) {
            switch (fieldType) {
                case DIRECT_LINE:
                    pendingPhone.typeCode = 1;
                    pendingPhone.typeLabel = ContactLookup.getPhoneLabelName(1);
                    break;
                case MAIN_LINE:
                    pendingPhone.typeCode = 2;
                    pendingPhone.typeLabel = ContactLookup.getPhoneLabelName(2);
                    break;
                case MOBILE:
                    pendingPhone.typeCode = 3;
                    pendingPhone.typeLabel = ContactLookup.getPhoneLabelName(3);
                    break;
                case HOME:
                    pendingPhone.typeCode = 4;
                    pendingPhone.typeLabel = ContactLookup.getPhoneLabelName(4);
                    break;
                case FAX:
                    pendingPhone.typeCode = 5;
                    pendingPhone.typeLabel = ContactLookup.getPhoneLabelName(5);
                    break;
            }

            pendingPhone.headerType = headerType;
            headerCounts.put(headerType, (int)headerCounts.get(headerType) + 1);

            fragmentRef.get().hideAddPhoneMenu();

            // Index 2 is the first row under whichever header sits at index 1, the default spot
            // for the phone.
            int itemPosition = 2;

            // Example: name, work header, personal header, with no work rows and a personal phone:
            // the personal header moves from 2 to 1 and the phone goes in at 2, giving name,
            // personal header, phone, work header.
            if ((int)headerCounts.get(HeaderType.HEADER_WORK) == 0 && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_PERSONAL) {
                // no work items: move the personal header above the empty work header
                BaseItem oldHeader = (BaseItem)items.remove(itemPosition);
                items.add(1, oldHeader);
                adapterRef.get().notifyItemMoved(itemPosition, 1);
                items.add(itemPosition, pendingPhone);
            }
            else if (headerType == HeaderType.HEADER_WORK && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_WORK) {
                // Every row at index 1 that is not the work header goes to the end, so personal
                // rows travel with their header in order. Example: name, personal header, p1, p2,
                // work header becomes name, work header, personal header, p1, p2, with one
                // reported move per step.
                while (((BaseItem)items.get(1)).headerType != HeaderType.HEADER_WORK) {
                    BaseItem personalHeader = (BaseItem)items.remove(1);
                    items.add(personalHeader);
                    adapterRef.get().notifyItemMoved(1, items.size() - 1);
                }
                items.add(itemPosition, pendingPhone);
            }
            else if (headerType == HeaderType.HEADER_PERSONAL && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_PERSONAL) {
                // The work header leads here, so the personal header sits at work count + 2 and
                // the phone goes just under it; with three work rows the header is at 5 and the
                // phone at 6.
                itemPosition = (int)headerCounts.get(HeaderType.HEADER_WORK) + 3;
                items.add(itemPosition, pendingPhone);
            }
            else {
                items.add(itemPosition, pendingPhone);
            }



            // Each branch has set itemPosition to where the phone went, so the insert notice and
            // scroll target match the list.
            adapterRef.get().notifyItemInserted(itemPosition);
            recyclerRef.get().smoothScrollToPosition(itemPosition);
        }
    }

    /**
     * Removes a field row, reports it, then reorders the headers. The removed row's header count
     * drops by one, so position should point at a field row rather than the name row or a header.
     */
    public void removeItem(int position) {
        BaseItem item = (BaseItem)items.remove(position);
        headerCounts.put(item.headerType, (int)headerCounts.get(item.headerType) - 1);
        adapterRef.get().notifyItemRemoved(position);

        // workToPersonal: the work section just emptied while personal rows remain and the work
        // header still leads. personalToWork: both sections are empty and the personal header
        // leads. Example: name, work header, work phone, personal header, email; removing the
        // phone at 2 gives name, personal header, email, work header.
        boolean workToPersonal = (int)headerCounts.get(HeaderType.HEADER_WORK) == 0 && (int)headerCounts.get(HeaderType.HEADER_PERSONAL) != 0 && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_PERSONAL;
        boolean personalToWork = (int)headerCounts.get(HeaderType.HEADER_WORK) == 0 && (int)headerCounts.get(HeaderType.HEADER_PERSONAL) == 0 && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_WORK;

        if (workToPersonal || personalToWork) {
            // move the header at position 1 to the end
            BaseItem section = (BaseItem)items.remove(1);
            items.add(section);
            adapterRef.get().notifyItemMoved(1, items.size() - 1);
        }
    }

    /**
     * Header types other than work and personal get an empty menu. Only the personal menu offers
     * home numbers and events, and only the work menu offers direct and main lines.
     */
    private ArrayList allowedTypes(BaseItem header) {
        ArrayList allowed = new ArrayList();
        if (header.headerType == HeaderType.HEADER_WORK) {
            allowed.add(ContactFieldType.DIRECT_LINE);
            allowed.add(ContactFieldType.MAIN_LINE);
            allowed.add(ContactFieldType.MOBILE);
            allowed.add(ContactFieldType.EMAIL);
            allowed.add(ContactFieldType.WEBSITE);
            allowed.add(ContactFieldType.ADDRESS);
            allowed.add(ContactFieldType.FAX);
        } else if (header.headerType == HeaderType.HEADER_PERSONAL) {
            allowed.add(ContactFieldType.HOME);
            allowed.add(ContactFieldType.MOBILE);
            allowed.add(ContactFieldType.EMAIL);
            allowed.add(ContactFieldType.WEBSITE);
            allowed.add(ContactFieldType.ADDRESS);
            allowed.add(ContactFieldType.EVENT);
            allowed.add(ContactFieldType.FAX);
        }
        return allowed;
    }

    /**
     * Phone-only subsets of the two header menus, each limited to types that applyPhoneType maps
     * to a code.
     */
    public ArrayList directPhoneTypes() {
        ArrayList allowed = new ArrayList();
        allowed.add(ContactFieldType.DIRECT_LINE);
        allowed.add(ContactFieldType.MAIN_LINE);
        allowed.add(ContactFieldType.MOBILE);
        allowed.add(ContactFieldType.FAX);
        return allowed;
    }

    public ArrayList personalPhoneTypes() {
        ArrayList allowed = new ArrayList();
        allowed.add(ContactFieldType.HOME);
        allowed.add(ContactFieldType.MOBILE);
        allowed.add(ContactFieldType.FAX);
        return allowed;
    }

    /**
     * Inserts a row of the given type under currentHeader, using insertPosition from
     * onHeaderSelected. As in applyPhoneType, the count is raised first, and the headers are
     * reordered when the chosen section is not the one leading.
     */
    public void addItem(ContactFieldType type) {
        BaseItem newItem = createItem(type);
        headerCounts.put(currentHeader, (int)headerCounts.get(currentHeader) + 1);
        fragmentRef.get().hideFieldMenu();

        int itemPosition = insertPosition;

        // Example: name, work header, personal header, with no work rows and the personal header
        // tapped (insertPosition 3): the header moves from 2 to 1 and the new row goes in at 2.
        if ((int)headerCounts.get(HeaderType.HEADER_WORK) == 0 && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_PERSONAL) {
            // no work items: move the selected header up to position 1
            itemPosition = 2;
            BaseItem oldItem = (BaseItem)items.remove(insertPosition - 1);
            items.add(1, oldItem);
            adapterRef.get().notifyItemMoved(insertPosition - 1, 1);
            items.add(itemPosition, newItem);
        }
        else if (currentHeader == HeaderType.HEADER_WORK && ((BaseItem)items.get(1)).headerType != HeaderType.HEADER_WORK) {
            itemPosition = 2;
            // The tapped work header sat below the personal section, so insertPosition no longer
            // applies; rotating rows from index 1 to the end brings the work header to 1 and the
            // new row goes at 2.
            while (((BaseItem)items.get(1)).headerType != HeaderType.HEADER_WORK) {
                BaseItem oldItem = (BaseItem)items.remove(1);
                items.add(oldItem);
                adapterRef.get().notifyItemMoved(1, items.size() - 1);
            }
            items.add(itemPosition, newItem);
        }
        else {
            // The tapped section already sits where the rules want it, so the new row goes
            // directly under its header.
            items.add(insertPosition, newItem);
        }

        adapterRef.get().notifyItemInserted(itemPosition);
        recyclerRef.get().smoothScrollToPosition(itemPosition);
    }

    /**
     * Builds an empty row for the field type in currentHeader's section. Phone types get codes 1
     * to 5 with their labels, the same mapping applyPhoneType uses; any type without a branch here
     * yields null.
     */
    private BaseItem createItem(ContactFieldType fieldType) {
        BaseItem baseItem = null;
        if (fieldType == ContactFieldType.DIRECT_LINE || fieldType == ContactFieldType.MAIN_LINE || fieldType == ContactFieldType.MOBILE || fieldType == ContactFieldType.HOME || fieldType == ContactFieldType.FAX) {
            baseItem = new ContactPhone();
            baseItem.sectionType = FieldSectionType.PHONE;
            switch (fieldType) {
                case DIRECT_LINE:
                    ((ContactPhone)baseItem).typeCode = 1;
                    ((ContactPhone)baseItem).typeLabel = ContactLookup.getPhoneLabelName(1);
                    break;
                case MAIN_LINE:
                    ((ContactPhone)baseItem).typeCode = 2;
                    ((ContactPhone)baseItem).typeLabel = ContactLookup.getPhoneLabelName(2);
                    break;
                case MOBILE:
                    ((ContactPhone)baseItem).typeCode = 3;
                    ((ContactPhone)baseItem).typeLabel = ContactLookup.getPhoneLabelName(3);
                    break;
                case HOME:
                    ((ContactPhone)baseItem).typeCode = 4;
                    ((ContactPhone)baseItem).typeLabel = ContactLookup.getPhoneLabelName(4);
                    break;
                case FAX:
                    ((ContactPhone)baseItem).typeCode = 5;
                    ((ContactPhone)baseItem).typeLabel = ContactLookup.getPhoneLabelName(5);
                    break;
            }
        } else if (fieldType == ContactFieldType.EMAIL) {
            baseItem = new ContactEmail();
            baseItem.sectionType = FieldSectionType.EMAIL;
        } else if (fieldType == ContactFieldType.ADDRESS) {
            baseItem = new AddressItem();
            baseItem.sectionType = FieldSectionType.ADDRESS;
        } else if (fieldType == ContactFieldType.WEBSITE) {
            baseItem = new ContactWebsite();
            baseItem.sectionType = FieldSectionType.WEBSITE;
        } else if (fieldType == ContactFieldType.EVENT) {
            baseItem = new ContactEvent();
            baseItem.sectionType = FieldSectionType.EVENT;
        }

        if (baseItem != null) {
            baseItem.headerType = currentHeader;
        }

        return baseItem;
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        photoBitmap = bitmap;
    }

    public void setBackupBitmap(Bitmap bitmap) {
        fileBitmap = bitmap;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        avatarBitmap = bitmap;
    }

    public Bitmap getPreviewBitmap() {
        return avatarBitmap;
    }

    /**
     * Both confirmations open through the shared screen controller as warning dialogs.
     */
    public void showCancelConfirmation() {
        HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(), DialogFragment.warningArgs(R.string.contact_edit_cancel_confirmation), true);
    }

    public void showDeleteConfirmation() {
        HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(), DialogFragment.warningWithTextArgs(R.string.contact_edit_delete_confirmation), true);
    }

    /**
     * The phone number waiting for a type is dropped with the menu.
     */
    public void onAddPhoneCancelled() {
        pendingPhone = null;
        fragmentRef.get().hideAddPhoneMenu();
    }

    /**
     * Runs once the delete confirmation is accepted. A new contact has no stored card to delete.
     */
    public void confirmDelete() {
        if (contactCard != null && contactCard.getDetail() != null) {
            new BroadworksClient(activityRef.get()).clearById(contactCard.getDetail().contactId);
        }
        // The edit screen closes whether or not a card was deleted.
        hideEditScreen();
    }

    public void hideEditScreen() {
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_EDIT.name(), true);
    }

    /**
     * Saves only after validation passes. The fields are built from the rows before the screen
     * closes and go to ContactSaveTask as a new list of new model objects, along with isNew.
     */
    public void saveContact() {
        if (validateFields()) {
            ArrayList contactFields = buildContactFields();
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_EDIT.name(), true);
            new ContactSaveTask(this, activityRef.get(), isNew, contactFields).execute();
        }
    }

    /**
     * Checks two rules in one pass. The contact counts as named if any phone row exists, even an
     * empty one, or if the name row has any non-empty name part. Each event date must be empty or
     * match four digits, hyphen, two digits, hyphen, two digits, with the month's first digit 0 or
     * 1 and the day's first 0 to 3; only the shape is checked.
     */
    private boolean validateFields() {
        boolean contactValid = false;
        boolean dateValid = true;
        int itemPosition = 0;

        for (BaseItem baseItem : (ArrayList<BaseItem>)items) {
            if (!contactValid) {
                if (baseItem.sectionType == FieldSectionType.PHONE) {
                    contactValid = true;
                } else if (baseItem.sectionType == FieldSectionType.ROOT_SECTION) {
                    CallInfo2 callInfo = (CallInfo2)baseItem;
                    if (!TextUtils.isEmpty(callInfo.fullName) || !TextUtils.isEmpty(callInfo.firstName) || !TextUtils.isEmpty(callInfo.middleName) || !TextUtils.isEmpty(callInfo.lastName) || !TextUtils.isEmpty(callInfo.namePrefix) || !TextUtils.isEmpty(callInfo.nameSuffix)) {
                        contactValid = true;
                    }
                }
            }
            // Once one event fails, dateValid stays false and later events are skipped, so only
            // the first bad event is flagged and recorded in errorIndex.
            if (baseItem.sectionType == FieldSectionType.EVENT && dateValid) {
                ContactEvent event = (ContactEvent)baseItem;
                dateValid = TextUtils.isEmpty(event.date) || event.date.matches("\\d{4}-[01]\\d-[0-3]\\d");
                if (!dateValid) {
                    baseItem.hasError = true;
                    errorIndex = itemPosition;
                }
            }
            itemPosition += 1;
        }

        // A missing name wins over a date error: errorIndex moves to the name row and only the
        // name dialog is shown, even if an event was also flagged.
        if (!contactValid) {
            ((BaseItem)items.get(0)).hasError = true;
            errorIndex = 0;
            HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(), DialogFragment.infoOkArgs(R.string.contact_edit_save_no_name_message), true);
        }
        else if (!dateValid) {
            HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(), DialogFragment.infoOkArgs(R.string.contact_edit_save_date_incorrect_message), true);
        }

        return contactValid && dateValid;
    }

    public void showPictureUploadDialog() {
        HomeFragmentsViewsController.getInstance().showScreen(ScreenType.DIALOG.name(), DialogFragment.pictureUploadArgs(false), true);
    }

    /**
     * Photo work runs in background tasks: the library flag goes to CameraPhotoTask, and cropImage
     * passes the captured file and its rotation in degrees to ImageCropTask.
     */
    public void onCropResult(boolean photoLibraryFlag) {
        new CameraPhotoTask(this, photoLibraryFlag).execute();
    }

    public void cropImage(File capturePhoto, int photoDegree) {
        new ImageCropTask(this, capturePhoto, photoDegree).execute();
    }

    /**
     * Read by initHeaders and saveContact, so it should be set before either runs.
     */
    public void setNewContact(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Read by initFields, resetContact and confirmDelete, so it should be set before initFields
     * builds the rows.
     */
    public void setContactCard(ContactCard contactCard) {
        this.contactCard = contactCard;
    }

    /**
     * Resolves the temp picture path without touching the disk; returns null if the directory
     * lookup throws.
     */
    public static File tempPictureFile(Context context) {
        File tempPictureFile = null;
        try {
            File contactDir = AvatarUtils.getTempPictureDir(context);

            // path of the temporary picture
            tempPictureFile = new File(contactDir, TEMP_PICTURE_NAME);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempPictureFile;
    }

    /**
     * Makes sure the temp picture file exists. createNewFile leaves an existing file in place, and
     * on an IOException the temp file is deleted and null is returned.
     */
    public static File createPictureFile(Context context) {
        File pictureFile = null;
        try {
            pictureFile = tempPictureFile(context);

            // create the file on the phone if it doesn't already exist
            pictureFile.createNewFile();

        } catch (IOException e) {
            deleteTempPicture(context);
            e.printStackTrace();
            pictureFile = null;
        }

        return pictureFile;
    }

    /**
     * Removes the temp picture if present; any exception is printed and swallowed, so callers get
     * no signal of failure.
     */
    public static void deleteTempPicture(Context context) {
        try {
            File attachedPictureFile = tempPictureFile(context);
            if (attachedPictureFile != null) {
                if (attachedPictureFile.exists()) {
                    attachedPictureFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes photoBitmap to a new time-stamped file in the contact photo directory and returns it,
     * or null when there is no bitmap or any step throws. The stream is closed in the finally
     * block however the write ends, and the elapsed time is logged unless an exception occurred.
     */
    final File saveBitmapToFile(Context context) {
        FileOutputStream out = null;
        File pictureFile = null;

        try {
            long compressStart = System.currentTimeMillis();
            File contactDir = AvatarUtils.getContactPhotoDir(context);

            // create a file to write bitmap data
            pictureFile = new File(contactDir, PHOTO_PREFIX + System.currentTimeMillis() + JPEG_SUFFIX);

            // Without a bitmap no stream is opened, so no file is created on disk.
            if (photoBitmap == null) {
                pictureFile = null;
            }
            else {
                out = new FileOutputStream(pictureFile);
                photoBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            }
            Log.log("ContactEditController", " saveBitmapToFile: compress PERF=", System.currentTimeMillis() - compressStart);
        } catch (Exception e) {
            e.printStackTrace();
            pictureFile = null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pictureFile;
    }

    public int getInsertPosition() {
        return insertPosition;
    }

    public void setInsertPosition(int position) {
        insertPosition = position;
    }

    public HeaderType getCurrentHeader() {
        return currentHeader;
    }

    public void setCurrentHeader(HeaderType headerType) {
        currentHeader = headerType;
    }

    /**
     * items and headerCounts should be replaced as a pair, since every insert and move rule
     * assumes the counts match the rows in the list.
     */
    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public Bitmap getBackupBitmap() {
        return fileBitmap;
    }

    public HashMap getHeaderCounts() {
        return headerCounts;
    }

    public void setHeaderCounts(HashMap headerCounts) {
        this.headerCounts = headerCounts;
    }

    /**
     * Converts the rows back to contact fields in list order; header rows have no branch and are
     * skipped, as are rows whose values are empty. With the name row at index 0, contactDetail is
     * set before any phone row is reached.
     */
    private ArrayList buildContactFields() {
        ArrayList contactFields = new ArrayList();
        HeaderType[] headerTypes = HeaderType.values();

        boolean hasMainPhone = false;
        boolean workPhoneAdded = false;
        ContactDetail contactDetail = null;

        for (BaseItem item : (ArrayList<BaseItem>)items) {
            if (item.sectionType == FieldSectionType.EMAIL) {
                ContactEmail email = (ContactEmail)item;

                if (!TextUtils.isEmpty(email.address)) {
                    EmailContact emailContact = new EmailContact();
                    emailContact.contactType = ContactType.CONTACT_EMAIL_TYPE;
                    emailContact.headerType = headerTypes[item.headerType.ordinal()];
                    emailContact.email = email.address;
                    contactFields.add(emailContact);
                }
            }
            else if (item.sectionType == FieldSectionType.WEBSITE) {
                ContactWebsite website = (ContactWebsite)item;

                if (!TextUtils.isEmpty(website.url)) {
                    WebsiteContact websiteContact = new WebsiteContact();
                    websiteContact.contactType = ContactType.CONTACT_WEBSITE_TYPE;
                    websiteContact.headerType = headerTypes[item.headerType.ordinal()];
                    websiteContact.url = website.url;
                    contactFields.add(websiteContact);
                }
            }
            else if (item.sectionType == FieldSectionType.ADDRESS) {
                AddressItem address = (AddressItem)item;

                if (!TextUtils.isEmpty(address.street) || !TextUtils.isEmpty(address.city) || !TextUtils.isEmpty(address.region) || !TextUtils.isEmpty(address.postalCode) || !TextUtils.isEmpty(address.country)) {
                    AddressContact addressContact = new AddressContact();
                    addressContact.contactType = ContactType.CONTACT_ADDRESS_TYPE;
                    addressContact.headerType = headerTypes[item.headerType.ordinal()];
                    // The five address parts are joined in order, each separated by a newline.
                    addressContact.address = address.street + "\n" + address.city + "\n" + address.region + "\n" + address.postalCode + "\n" + address.country;

                    contactFields.add(addressContact);
                }
            }
            else if (item.sectionType == FieldSectionType.PHONE) {
                ContactPhone phone = (ContactPhone)item;

                if (!TextUtils.isEmpty(phone.number)) {
                    PhoneContact phoneContact = new PhoneContact();
                    phoneContact.contactType = ContactType.CONTACT_PHONE_TYPE;
                    phoneContact.headerType = headerTypes[item.headerType.ordinal()];
                    phoneContact.unformattedNumber = phone.number;
                    phoneContact.numberLabel = phone.typeLabel;
                    phoneContact.numberType = phone.typeCode;
                    // Only the first non-empty phone in list order is primary, so it comes from
                    // whichever section leads: the work section unless the header rules put
                    // personal first.
                    if (!hasMainPhone) {
                        hasMainPhone = true;
                        phoneContact.isPrimaryNumber = true;
                    }
                    // workPhoneAdded starts true when the name row produced a display name.
                    // Example: if the display name came out empty and there are two phone rows,
                    // the first row's number becomes both the primary number and the display name.
                    if (!workPhoneAdded && contactDetail != null) {
                        workPhoneAdded = true;
                        contactDetail.displayName = phone.number;
                    }
                    contactFields.add(phoneContact);
                }
            }
            else if (item.sectionType == FieldSectionType.ROOT_SECTION) {
                CallInfo2 callInfo = (CallInfo2)item;
                contactDetail = new ContactDetail();
                contactDetail.contactType = ContactType.CONTACT_ROOT_TYPE;
                contactDetail.headerType = headerTypes[item.headerType.ordinal()];
                contactDetail.displayName = callInfo.buildFullName();
                contactDetail.firstName = callInfo.firstName;
                contactDetail.middleName = callInfo.middleName;
                contactDetail.lastName = callInfo.lastName;
                contactDetail.prefix = callInfo.namePrefix;
                contactDetail.suffix = callInfo.nameSuffix;
                contactFields.add(contactDetail);

                workPhoneAdded = !TextUtils.isEmpty(contactDetail.displayName);

                // Company and position go out as a separate organization field right after the
                // detail, only when at least one is set.
                if (!TextUtils.isEmpty(callInfo.company) || !TextUtils.isEmpty(callInfo.position)) {
                    OrganizationContact orgContact = new OrganizationContact();
                    orgContact.contactType = ContactType.CONTACT_ORG_TYPE;
                    orgContact.headerType = headerTypes[item.headerType.ordinal()];
                    orgContact.organization = callInfo.company;
                    orgContact.role = callInfo.position;
                    contactFields.add(orgContact);
                }
            }
            else if (item.sectionType == FieldSectionType.EVENT) {
                ContactEvent event = (ContactEvent)item;

                // Events without a date are dropped even if they carry a label.
                if (!TextUtils.isEmpty(event.date)) {
                    EventContact eventContact = new EventContact();
                    eventContact.contactType = ContactType.CONTACT_EVENT_TYPE;
                    eventContact.headerType = headerTypes[item.headerType.ordinal()];
                    eventContact.startDate = event.date;
                    eventContact.label = event.label;
                    eventContact.type = event.typeCode;
                    contactFields.add(eventContact);
                }
            }
        }

        return contactFields;
    }
}
