/*
 * Feeds a RecyclerView with a contact card's rows: section headers and one row per phone, email,
 * address, SIP, website or event field. Callers set the contact with setContactModel and fill the
 * raw item list through clearItems, addItem or setItems. getItemViewType marks each entry 1 for a
 * header or 0 for a field, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * dispatches on the field's contactType to a bind method. Phone rows get click listeners that hold
 * this adapter and the field, and the message path later reads contactModel through them. The flag
 * taken from the contact's detail changes both the address layout and the phone icon mapping.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.models.ContactCardEntry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.portal.controllers.PortalException;
import com.pelvatix.v4b.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.BuddyService;
import oblafen.contacts.model.AddressContact;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.EmailContact;
import oblafen.contacts.model.EventContact;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.model.SipContact;
import oblafen.contacts.model.WebsiteContact;
import oblafen.contacts.ContactLookup;

public class ContactCardAdapter extends RecyclerView.Adapter {
    /**
     * Raw list expected to hold only ContactCardEntry objects, because getItemViewType and
     * onBindViewHolder cast each element.
     */
    private ArrayList items;
    final Context context;

    /**
     * Package-visible so MessageDialogRunnable can read it when a message screen opens; null until
     * setContactModel runs.
     */
    ContactCard contactModel;
    /**
     * Copied from the detail's isCustom flag; picks the five-part address layout in
     * bindAddressField and the subtype table in getFieldIcon.
     */
    private boolean useNationalFormat;

    /**
     * All four formats use the default locale and are used only in bindEventField;
     * SimpleDateFormat keeps parse state, so they are meant for the binding thread.
     */
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat longDateFormat;
    private SimpleDateFormat shortDateFormat;

    public ContactCardAdapter(Context context) {
        this.context = context;

        items = new ArrayList();
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        monthDayFormat = new SimpleDateFormat("--MM-dd");
        longDateFormat = new SimpleDateFormat("MMMM d, yyyy");
        shortDateFormat = new SimpleDateFormat("MMMM d");
    }

    /**
     * Should run before rows are bound, since the flag read here changes how address and phone
     * rows look; a null model or a null detail throws here.
     */
    public void setContactModel(ContactCard model) {
        contactModel = model;
        useNationalFormat = model.getDetail().isCustom;
    }

    /**
     * None of the list setters notify the RecyclerView, so the shown rows change only after the
     * adapter is told to refresh.
     */
    public void clearItems() {
        items = new ArrayList();
    }

    public void addItem(ContactCardEntry item) {
        items.add(item);
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list appear on the next
     * bind.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType 1 comes from getItemViewType for header entries; any other value gets a field
        // row holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_card_list_item_header, parent, false);
            holder = new HeaderViewHolder3(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_card_list_item, parent, false);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure while binding, including a bad cast or an unparsable date, is printed and
        // swallowed. A field row is then cleared so it shows nothing from a recycled holder.
        try {
            // An index outside the list or a non-ContactCardEntry element throws here and lands in
            // the catch below.
            ContactCardEntry entry = (ContactCardEntry) items.get(position);

            // Check if this is a header view
            if (entry.isHeader) {
                ((HeaderViewHolder3) holder).title.setText(getHeaderTitle(entry.headerType));
            } else if (entry.field != null) {
                // The cast holds because getItemViewType returned 0 for a non-header entry, so
                // onCreateViewHolder built an ItemViewHolder for it.
                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                // A field of any other contact type matches no branch and leaves the holder
                // showing whatever it was last bound to.
                if (entry.field.contactType == ContactType.CONTACT_PHONE_TYPE) {
                    bindPhoneField((PhoneContact) entry.field, itemHolder);
                } else if (entry.field.contactType == ContactType.CONTACT_EMAIL_TYPE) {
                    bindEmailField((EmailContact) entry.field, itemHolder);
                } else if (entry.field.contactType == ContactType.CONTACT_ADDRESS_TYPE) {
                    bindAddressField((AddressContact) entry.field, itemHolder);
                } else if (entry.field.contactType == ContactType.CONTACT_SIP_TYPE) {
                    bindSipField((SipContact) entry.field, itemHolder);
                } else if (entry.field.contactType == ContactType.CONTACT_WEBSITE_TYPE) {
                    bindWebsiteField((WebsiteContact) entry.field, itemHolder);
                } else if (entry.field.contactType == ContactType.CONTACT_EVENT_TYPE) {
                    bindEventField((EventContact) entry.field, itemHolder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.callButton.setVisibility(View.GONE);
                itemHolder.videoCallButton.setVisibility(View.GONE);
                itemHolder.messageButton.setVisibility(View.GONE);
                itemHolder.description.setVisibility(View.GONE);
                itemHolder.titleText.setText("");
                itemHolder.icon.setImageDrawable(null);
            }
        }
    }

    /**
     * Like every bind method, this sets each control's visibility, because holders are reused
     * across rows of different field types.
     */
    private void bindEventField(EventContact field, ItemViewHolder holder) throws ParseException {
        holder.callButton.setVisibility(View.GONE);
        holder.videoCallButton.setVisibility(View.GONE);
        holder.messageButton.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);

        // A leading dash marks a date with no year: "--07-14" parses with monthDayFormat and
        // prints as "July 14", while "1990-07-14" prints as "July 14, 1990". A date that matches
        // neither pattern throws ParseException, and the caller's catch blanks the row.
        if (field.startDate.startsWith("-")) {
            holder.titleText.setText(shortDateFormat.format(monthDayFormat.parse(field.startDate)));
        } else {
            holder.titleText.setText(longDateFormat.format(isoDateFormat.parse(field.startDate)));
        }

        holder.icon.setImageResource(R.drawable.aa_contact_card_event);
    }

    private void bindWebsiteField(WebsiteContact field, ItemViewHolder holder) {
        holder.callButton.setVisibility(View.GONE);
        holder.videoCallButton.setVisibility(View.GONE);
        holder.messageButton.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);

        holder.titleText.setText(field.url);
        holder.icon.setImageResource(R.drawable.aa_contact_card_website);
    }

    private void bindSipField(SipContact field, ItemViewHolder holder) {
        holder.callButton.setVisibility(View.GONE);
        holder.videoCallButton.setVisibility(View.GONE);
        holder.messageButton.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);

        holder.titleText.setText(field.sipAddress);
        holder.icon.setImageResource(R.drawable.aa_contact_card_work);
    }

    private void bindAddressField(AddressContact field, ItemViewHolder holder) {
        holder.callButton.setVisibility(View.GONE);
        holder.videoCallButton.setVisibility(View.GONE);
        holder.messageButton.setVisibility(View.GONE);

        // The address has five semicolon-separated parts; split with limit -1 keeps trailing empty
        // parts, so indexes 0 to 4 exist when the string holds at least four semicolons. With
        // fewer, the indexing throws and onBindViewHolder blanks the row.
        if (useNationalFormat) {
            String[] components = field.address.split(";", -1);

            // The street line joins parts 2, 3 and 4. Part 2 is followed by ", " and the next
            // non-empty part, and part 3 and part 4 are joined by a space. For example "1 Main
            // St", "Springfield", "12345" gives "1 Main St, Springfield 12345", and the same with
            // part 2 empty gives "Springfield 12345".
            StringBuilder streetBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(components[2])) {
                streetBuilder.append(components[2]);

                if (!TextUtils.isEmpty(components[3])) {
                    streetBuilder.append(", " + components[3]);
                    if (!TextUtils.isEmpty(components[4])) {
                        streetBuilder.append(" " + components[4]);
                    }
                } else if (!TextUtils.isEmpty(components[4])) {
                    streetBuilder.append(", " + components[4]);
                }
            } else if (!TextUtils.isEmpty(components[3])) {
                streetBuilder.append(components[3]);

                if (!TextUtils.isEmpty(components[4])) {
                    streetBuilder.append(" " + components[4]);
                }
            } else if (!TextUtils.isEmpty(components[4])) {
                streetBuilder.append(components[4]);
            }

            String street = streetBuilder.toString();

            StringBuilder cityRegionBuilder = new StringBuilder();
            // The title is the first non-empty of part 0, part 1 and the street, and what follows
            // it goes to the description. With "HQ", "Floor 2" and a street, the title is "HQ" and
            // the description is "Floor 2" with the street on the next line. If everything is
            // empty the title stays null and the description is hidden.
            String title = null;
            if (!TextUtils.isEmpty(components[0])) {
                title = components[0];

                if (!TextUtils.isEmpty(components[1])) {
                    cityRegionBuilder.append(components[1]);
                    if (!TextUtils.isEmpty(street)) {
                        cityRegionBuilder.append("\n" + street);
                    }
                } else if (!TextUtils.isEmpty(street)) {
                    cityRegionBuilder.append(street);
                }
            } else if (!TextUtils.isEmpty(components[1])) {
                title = components[1];

                if (!TextUtils.isEmpty(street)) {
                    cityRegionBuilder.append(street);
                }
            } else if (!TextUtils.isEmpty(street)) {
                title = street;
            }

            holder.titleText.setText(title);
            if (cityRegionBuilder.length() > 0) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(cityRegionBuilder.toString());
            } else {
                holder.description.setVisibility(View.GONE);
            }
        } else {
            // The text before the first semicolon becomes the title, and each later semicolon
            // becomes a line break: "Home;12 Oak Rd;Town" gives the title "Home" and the
            // description "12 Oak Rd" above "Town". A string with no semicolon (index -1) or one
            // that starts with a semicolon (index 0) is shown whole as the title.
            int start = field.address.indexOf(";");
            if (start > 0) {
                holder.titleText.setText(field.address.substring(0, start));

                holder.description.setVisibility(View.VISIBLE);
                String rest = field.address.substring(start+1);
                rest = rest.replaceAll(";", "\n");
                holder.description.setText(rest);
            } else {
                holder.titleText.setText(field.address);
                holder.description.setVisibility(View.GONE);
            }
        }

        holder.icon.setImageResource(R.drawable.aa_contact_card_address);
    }

    private void bindEmailField(EmailContact field, ItemViewHolder holder) {
        holder.callButton.setVisibility(View.GONE);
        holder.videoCallButton.setVisibility(View.GONE);
        holder.messageButton.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);

        holder.titleText.setText(field.email);
        holder.icon.setImageResource(R.drawable.aa_contact_card_email);
    }

    private void bindPhoneField(PhoneContact field, ItemViewHolder holder) {
        holder.callButton.setVisibility(View.VISIBLE);
        holder.messageButton.setVisibility(View.VISIBLE);

        holder.description.setVisibility(View.GONE);

        // Video availability is asked of the buddy list service; when there is none the video
        // button is hidden.
        BuddyService buddyService = LineManager.getInstance().getBuddyListService();
        if (buddyService != null) {
            // The SIP URI is derived once from the normalized number and stored back on the field,
            // so later binds of the same field reuse it; a failed lookup is printed and leaves it
            // null.
            if (field.sipUri == null) {
                try {
                    field.sipUri = ContactLookup.toSipUriWithType(field.normalizedNumber, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (field.sipUri != null) {
                // State 2 shows an enabled video button with the normal image, state 1 shows a
                // disabled one with the disabled image, and any other value hides it.
                int videoState = buddyService.getVideoCallingServiceState(new Uri(field.sipUri));
                if (videoState == 2) {
                    holder.videoCallButton.setVisibility(View.VISIBLE);
                    holder.videoCallButton.setImageResource(R.drawable.aa_contact_video_call_button);
                    holder.videoCallButton.setEnabled(true);
                } else if (videoState == 1) {
                    holder.videoCallButton.setVisibility(View.VISIBLE);
                    holder.videoCallButton.setImageResource(R.drawable.aa_contact_video_call_button_disable);
                    holder.videoCallButton.setEnabled(false);
                } else {
                    holder.videoCallButton.setVisibility(View.GONE);
                }
            }
        } else {
            holder.videoCallButton.setVisibility(View.GONE);
        }

        // Fresh listeners are attached on every bind, each holding this adapter and the current
        // field, so a reused holder never acts on an earlier row's number.
        holder.callButton.setOnClickListener(new PhoneClickListener(this, field));

        holder.messageButton.setOnClickListener(new MessageClickListener2(this, field));

        holder.videoCallButton.setOnClickListener(new VideoClickListener(this, field));

        holder.titleText.setText(field.numberLabel);
        // The icon comes from numberType through getFieldIcon, and the title shows the number's
        // label rather than the number.
        holder.icon.setImageResource(getFieldIcon(field.numberType));
    }

    /**
     * Returns null for any header type other than work or personal; a null type throws in the
     * switch, which onBindViewHolder catches.
     */
    private String getHeaderTitle(HeaderType type) {
        String title = null;

        switch (type) {
            case HEADER_WORK:
                title = context.getString(R.string.contact_card_header_work);
                break;

            case HEADER_PERSONAL:
                title = context.getString(R.string.contact_card_header_personal);
                break;
        }

        return title;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder: 1 for headers, 0 for field rows. A
        // non-ContactCardEntry element throws here without being caught.
        return ((ContactCardEntry) items.get(position)).isHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The same subtype number maps to different icons depending on useNationalFormat: 1 gives the
     * work icon under that flag but the home icon without it. Values not listed fall back to the
     * mobile icon.
     */
    private int getFieldIcon(int subType) {
        int res;

        if (useNationalFormat) {
            switch (subType) {
                case 4:
                    res = R.drawable.aa_contact_card_home;
                    break;

                case 1:
                case 2:
                    res = R.drawable.aa_contact_card_work;
                    break;

                case 5:
                    res = R.drawable.aa_contact_card_fax;
                    break;

                default:
                    res = R.drawable.aa_contact_card_mobile;
                    break;
            }
        } else {
            switch (subType) {
                case 1:
                    res = R.drawable.aa_contact_card_home;
                    break;

                case 3:
                    res = R.drawable.aa_contact_card_work;
                    break;

                default:
                    res = R.drawable.aa_contact_card_mobile;
                    break;
            }
        }

        return res;
    }
}
