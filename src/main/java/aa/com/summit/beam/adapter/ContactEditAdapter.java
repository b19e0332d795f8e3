/*
 * Drives the contact edit list: a flat list of BaseItem models is shown as rows of five kinds, and
 * each item's sectionType chooses the row type, layout and holder. getItemViewType maps the item
 * to a type number, onCreateViewHolder inflates the matching layout and wires the holder to small
 * listener objects that hold this adapter, and onBindViewHolder copies the item's fields into the
 * holder and points its watchers at the item. Remove and add clicks go to the
 * ContactEditController from setContactListener, while label changes are written straight into the
 * item. The items list and controller are package-visible state read by those listener classes.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvatix.v4b.R;

import aa.com.summit.beam.controllers.ContactEditController;
import aa.com.summit.beam.listeners.ContactPanelController;
import aa.com.summit.beam.models.AddressItem;
import aa.com.summit.beam.models.BaseItem;
import aa.com.summit.beam.models.CallInfo2;
import aa.com.summit.beam.models.ContactEmail;
import aa.com.summit.beam.models.ContactEvent;
import aa.com.summit.beam.models.ContactHeader;
import aa.com.summit.beam.models.ContactPhone;
import aa.com.summit.beam.models.ContactWebsite;
import aa.com.summit.beam.models.FieldSectionType;
import aa.com.summit.beam.models.LabelOption;
import oblafen.contacts.ContactLookup;
import oblafen.contacts.model.HeaderType;

import java.util.ArrayList;

public class ContactEditAdapter extends RecyclerView.Adapter {
    private final Typeface lightTypeface;
    private final Typeface sansTypeface;
    /**
     * One formatter instance shared by every phone row; bindPhoneOrEvent detaches it before each
     * rebind and reattaches it only for phone items.
     */
    private final PhoneNumberFormattingTextWatcher phoneFormatter;
    /**
     * Raw list of BaseItem models whose indexes are the adapter positions; the listener classes
     * read it by position, and the root-section holder expects a CallInfo2 at index 0.
     */
    ArrayList items;
    /**
     * Receives removals, header add clicks and preview bitmap requests; onCreateViewHolder for
     * type 4 and bindRootSection both use it, so it must be set before those run.
     */
    ContactEditController contactListener;
    private final Context context;

    public ContactEditAdapter(Context context){
        this.context = context;
        items = new ArrayList();
        sansTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        // The constructor taking a country code exists from Lollipop (API 21); older systems use
        // the no-argument form, which formats for the device's locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            phoneFormatter = new PhoneNumberFormattingTextWatcher("US");
        else
            phoneFormatter = new PhoneNumberFormattingTextWatcher();
    }

    /**
     * Replaces the list reference without copying it or notifying the RecyclerView, so the
     * caller's list is what the adapter shows once a notify call is made.
     */
    public void setItems(ArrayList items){
        this.items = items;
    }

    public void setContactListener(ContactEditController contactListener){
        this.contactListener = contactListener;
    }

    /**
     * Types come from getItemViewType: 1 header, 2 address, 3 phone or event, 4 root section, and
     * any other value, 0 in practice, the default single-field row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder result;

        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_header_item, parent, false);
            result = new HeaderViewHolder(view, new AddItemListener(this));
        } else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_address_item, parent, false);
            result = new AddressViewHolder(view, new AddressRemoveAdapterListener(this), sansTypeface,
                        lightTypeface);
        } else if(viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_labeled_item, parent, false);
            result = new PhoneViewHolder(context, view, new PhoneRemoveAdapterListener(this), new LabelChangeAdapterListener(this), sansTypeface, lightTypeface);
        } else if(viewType == 4){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_root_section_item, parent, false);
            // The controller is built from items.get(0) when the holder is created, not when it is
            // bound, so it keeps that object for the holder's whole life.
            result = new RootSectionViewHolder(view, new ContactPanelController((CallInfo2)(items.get(0)), contactListener), sansTypeface, lightTypeface);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_contact_edit_list_default_item, parent, false);
            result = new DefaultViewHolder(view, new DefaultRemoveAdapterListener(this), sansTypeface, lightTypeface);
        }

        return result;
    }

    /**
     * Dispatches on the holder's class rather than the view type, casting the item to the model
     * that row kind expects; PhoneViewHolder serves both phones and events, so that item is passed
     * uncast.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding, such as a cast failing because an item does not match its
        // holder, is printed and swallowed, so the row is left partly bound instead of crashing
        // the list.
        try {

            BaseItem object = (BaseItem) items.get(position);

            if(holder instanceof HeaderViewHolder){
                bindHeader((HeaderViewHolder)holder, (ContactHeader)object);
            } else if(holder instanceof RootSectionViewHolder){
                bindRootSection((RootSectionViewHolder) holder, (CallInfo2)object);
            } else if(holder instanceof PhoneViewHolder){
                bindPhoneOrEvent((PhoneViewHolder)holder, object);
            } else if(holder instanceof AddressViewHolder){
                bindAddress((AddressViewHolder)holder, (AddressItem)object);
            } else if(holder instanceof DefaultViewHolder){
                bindDefault((DefaultViewHolder)holder, object);
            }

        } catch(Exception e) { e.printStackTrace(); }
    }

    private void bindHeader(HeaderViewHolder holder, ContactHeader header){
        holder.titleText.setText(header.title);
    }

    private void bindRootSection(RootSectionViewHolder holder, CallInfo2 rootInfo){
        // Watchers are pointed at this item before any setText below, since setText fires the
        // attached watchers and a recycled holder would otherwise still reference the item it
        // showed last.
        holder.fullNameWatcher.setModel(rootInfo);
        holder.companyWatcher.setModel(rootInfo);
        holder.positionWatcher.setModel(rootInfo);
        holder.namePrefixWatcher.setModel(rootInfo);
        holder.firstNameWatcher.setModel(rootInfo);
        holder.middleNameWatcher.setModel(rootInfo);
        holder.lastNameWatcher.setModel(rootInfo);
        holder.nameSuffixWatcher.setModel(rootInfo);

        // The preview bitmap may be null, which clears the avatar image and selects the add-photo
        // caption instead of the edit-photo one.
        holder.avatarBackground.setImageBitmap(contactListener.getPreviewBitmap());

        if(contactListener.getPreviewBitmap() == null)
            holder.avatarText.setText(context.getString(R.string.contact_edit_add_photo));
        else
            holder.avatarText.setText(context.getString(R.string.contact_edit_edit_photo));

        // Set just before fullNameEdit.setText, the first text change this bind makes to that
        // field.
        holder.fullNameWatcher.setSuppressNext(true);
        holder.fullNameEdit.setText(rootInfo.fullName);
        holder.companyEdit.setText(rootInfo.company);
        holder.positionEdit.setText(rootInfo.position);
        holder.namePrefixEdit.setText(rootInfo.namePrefix);
        holder.firstNameEdit.setText(rootInfo.firstName);
        holder.middleNameEdit.setText(rootInfo.middleName);
        holder.lastNameEdit.setText(rootInfo.lastName);
        holder.nameSuffixEdit.setText(rootInfo.nameSuffix);

        // Expanded hides the full name with INVISIBLE, keeping its space, and shows the five
        // parts; collapsed removes the parts with GONE. Both branches set every visibility, alpha,
        // rule and rotation, so a recycled holder keeps nothing from its previous row.
        if(rootInfo.expanded){
            holder.fullNameEdit.setVisibility(View.INVISIBLE);
            holder.namePrefixEdit.setVisibility(View.VISIBLE);
            holder.firstNameEdit.setVisibility(View.VISIBLE);
            holder.middleNameEdit.setVisibility(View.VISIBLE);
            holder.lastNameEdit.setVisibility(View.VISIBLE);
            holder.nameSuffixEdit.setVisibility(View.VISIBLE);

            holder.namePrefixEdit.setAlpha(1f);
            holder.firstNameEdit.setAlpha(1f);
            holder.middleNameEdit.setAlpha(1f);
            holder.lastNameEdit.setAlpha(1f);
            holder.nameSuffixEdit.setAlpha(1f);

            // The company field is re-anchored below the last name part, so it sits under the
            // expanded block.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)holder.companyEdit.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.contact_edit_name_suffix);

            holder.expandButton.setRotation(-180f);
        } else {

            holder.fullNameEdit.setVisibility(View.VISIBLE);
            holder.namePrefixEdit.setVisibility(View.GONE);
            holder.firstNameEdit.setVisibility(View.GONE);
            holder.middleNameEdit.setVisibility(View.GONE);
            holder.lastNameEdit.setVisibility(View.GONE);
            holder.nameSuffixEdit.setVisibility(View.GONE);

            holder.namePrefixEdit.setAlpha(0f);
            holder.firstNameEdit.setAlpha(0f);
            holder.middleNameEdit.setAlpha(0f);
            holder.lastNameEdit.setAlpha(0f);
            holder.nameSuffixEdit.setAlpha(0f);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)holder.companyEdit.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.contact_edit_full_name);

            holder.expandButton.setRotation(0f);
        }

        // focusRequested is a one-shot flag: it is cleared after focusing so later rebinds, for
        // example while scrolling, do not move focus again.
        if(rootInfo.focusRequested) {
            holder.fullNameEdit.requestFocus();
            rootInfo.focusRequested = false;
        }
    }

    /**
     * Phones and events share PhoneViewHolder; sectionType decides hint, input type, text source
     * and which label names fill the spinner.
     */
    private void bindPhoneOrEvent(PhoneViewHolder holder, BaseItem item){
        holder.phoneWatcher.setModel(item);
        // Removed first because the holder may have shown a phone before; the phone branch adds it
        // back only after setText, so the stored number appears as is and only later edits are
        // formatted.
        holder.phoneEdit.removeTextChangedListener(phoneFormatter);

        if(item.sectionType == FieldSectionType.PHONE) {

            ContactPhone phone = (ContactPhone)item;

            holder.phoneEdit.setHint(R.string.contact_edit_phone_hint);
            holder.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            holder.phoneEdit.setText(phone.number);
            holder.phoneEdit.addTextChangedListener(phoneFormatter);

            int[] types;

            // label types offered in the spinner, depending on the section header
            if(item.headerType == HeaderType.HEADER_WORK)
                types = new int[]{1, 2, 3, 5};
            else
                types = new int[]{4, 3, 5};

            // labelOptions is the same list backing labelAdapter, so clearing and refilling it
            // changes the spinner's data, and notifyDataSetChanged below redraws it.
            holder.labelOptions.clear();

            for (int labelType : types) {
                LabelOption labelOption = new LabelOption();
                labelOption.type = labelType;
                labelOption.label = ContactLookup.getPhoneLabelName(labelType);
                holder.labelOptions.add(labelOption);
            }

            // The selection is looked up by label text, not code; a selection change reaches
            // PhoneViewHolder.onItemSelected, which writes the option back into the item.
            holder.labelSpinner.setSelection(indexOfLabel(holder.labelOptions, phone.typeLabel));
            holder.labelAdapter.notifyDataSetChanged();

        } else if(item.sectionType == FieldSectionType.EVENT) {

            ContactEvent event = (ContactEvent)item;

            holder.phoneEdit.setHint(R.string.contact_edit_event_hint);
            holder.phoneEdit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            holder.phoneEdit.setText(event.date);

            // Event label codes in spinner order; no formatter is attached for dates.
            int[] types =  new int[]{3, 1, 2};

            holder.labelOptions.clear();

            for (int labelType : types) {
                LabelOption labelOption = new LabelOption();
                labelOption.type = labelType;
                labelOption.label = ContactLookup.getEventTypeName(labelType);
                holder.labelOptions.add(labelOption);
            }

            holder.labelSpinner.setSelection(indexOfLabel(holder.labelOptions, event.label));
            holder.labelAdapter.notifyDataSetChanged();
        }

        if(item.focusRequested){
            holder.phoneEdit.requestFocus();
            item.focusRequested = false;
        }
    }

    /**
     * Returns the index of the first option whose label equals labelText, or -1 when none does,
     * including for a null labelText or an empty list. Example: labels [a, b, c] and b give 1;
     * result is set at index 1 and the loop breaks at the start of the next pass.
     */
    private int indexOfLabel(ArrayList items, String labelText){

        int result = -1;
        int index = 0;

        for(Object object : items){

            if(result != -1)
                break;

            LabelOption option = (LabelOption)object;
            if(option.label.equals(labelText))
                result = index;

            index++;
        }

        return result;
    }

    /**
     * Repoints all five watchers at the item before filling the fields, for the same reason as in
     * bindRootSection; the state field shows the item's region.
     */
    private void bindAddress(AddressViewHolder holder, AddressItem item){
            holder.address1Watcher.setModel(item);
            holder.address2Watcher.setModel(item);
            holder.cityWatcher.setModel(item);
            holder.stateWatcher.setModel(item);
            holder.zipCodeWatcher.setModel(item);

            holder.address1Edit.setText(item.street);
            holder.address2Edit.setText(item.address2);
            holder.cityEdit.setText(item.city);
            holder.stateEdit.setText(item.region);
            holder.zipCodeEdit.setText(item.postalCode);
    }

    /**
     * Only EMAIL and WEBSITE set input type, hint and text; for any other section type this row
     * only repoints its watcher.
     */
    private void bindDefault(DefaultViewHolder holder, BaseItem item){
        holder.watcher.setModel(item);

        switch(item.sectionType){
            case EMAIL:
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                holder.editText.setHint(R.string.contact_edit_email_hint);
                holder.editText.setText(((ContactEmail)item).address);
                break;
            case WEBSITE:
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                holder.editText.setHint(R.string.contact_edit_website_hint);
                holder.editText.setText(((ContactWebsite)item).url);
                break;

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * PHONE and EVENT share type 3; any section type not listed, such as EMAIL or WEBSITE, keeps
     * type 0 and gets the default row. Example: an ADDRESS item yields 2, so onCreateViewHolder
     * inflates the address layout.
     */
    @Override
    public int getItemViewType(int position) {

        BaseItem item = (BaseItem)items.get(position);
        int type = 0;

        switch(item.sectionType){

            case PHONE:
                type = 3;
                break;
            case EVENT:
                type = 3;
                break;
            case HEADER:
                type = 1;
                break;
            case ADDRESS:
                type = 2;
                break;
            case ROOT_SECTION:
                type = 4;
                break;
        }


        return type;
    }
}
