/*
 * Holds the contact's top section: full name, company, position and five name-part fields, each
 * with its own ContactEditTextWatcher, plus the avatar and an expand button. Both clicks go to one
 * RootSectionListener, with onClick dispatching by view id. ContactEditAdapter decides on bind
 * which name fields show and repoints every watcher at the root CallInfo2 item.
 */
package aa.com.summit.beam.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import aa.com.summit.beam.listeners.ContactEditTextWatcher;

public class RootSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public EditText fullNameEdit;
    public EditText companyEdit;
    public EditText positionEdit;
    public EditText namePrefixEdit;
    public EditText firstNameEdit;
    public EditText middleNameEdit;
    public EditText lastNameEdit;
    public EditText nameSuffixEdit;
    /**
     * A plain View, since bind only rotates it: -180 degrees expanded, 0 collapsed.
     */
    public View expandButton;
    /**
     * avatarView takes the click; avatarBackground shows the preview bitmap and avatarText its
     * caption.
     */
    public View avatarView;
    public ImageView avatarBackground;
    public TextView avatarText;
    public ContactEditTextWatcher fullNameWatcher;
    public ContactEditTextWatcher companyWatcher;
    public ContactEditTextWatcher positionWatcher;
    public ContactEditTextWatcher namePrefixWatcher;
    public ContactEditTextWatcher firstNameWatcher;
    public ContactEditTextWatcher middleNameWatcher;
    public ContactEditTextWatcher lastNameWatcher;
    public ContactEditTextWatcher nameSuffixWatcher;
    public RootSectionListener listener;

    public RootSectionViewHolder(View view, RootSectionListener listener, Typeface sansTypeface,
                                 Typeface lightTypeface) {
        super(view);

        // The listener is fixed at creation; ContactEditAdapter passes a ContactPanelController
        // built around the root item.
        this.listener = listener;

        expandButton = view.findViewById(R.id.contact_edit_expand_full_name);
        avatarBackground =(ImageView)view.findViewById(R.id.contact_edit_avatar_background);
        avatarView = view.findViewById(R.id.contact_edit_avatar);
        avatarText = (TextView)view.findViewById(R.id.contact_edit_avatar_text);

        fullNameEdit = (EditText)view.findViewById(R.id.contact_edit_full_name);
        companyEdit = (EditText)view.findViewById(R.id.contact_edit_company);
        positionEdit = (EditText)view.findViewById(R.id.contact_edit_position);
        namePrefixEdit = (EditText)view.findViewById(R.id.contact_edit_name_prefix);
        firstNameEdit = (EditText)view.findViewById(R.id.contact_edit_first_name);
        middleNameEdit = (EditText)view.findViewById(R.id.contact_edit_middle_name);
        lastNameEdit = (EditText)view.findViewById(R.id.contact_edit_last_name);
        nameSuffixEdit = (EditText)view.findViewById(R.id.contact_edit_name_suffix);

        // One watcher per field, created and attached once for the holder's life; the full-name
        // watcher also takes the setSuppressNext flag during bind.
        fullNameWatcher = new ContactEditTextWatcher(fullNameEdit, sansTypeface, lightTypeface);
        companyWatcher = new ContactEditTextWatcher(companyEdit, sansTypeface, lightTypeface);
        positionWatcher = new ContactEditTextWatcher(positionEdit, sansTypeface, lightTypeface);
        namePrefixWatcher = new ContactEditTextWatcher(namePrefixEdit, sansTypeface, lightTypeface);
        firstNameWatcher = new ContactEditTextWatcher(firstNameEdit, sansTypeface, lightTypeface);
        middleNameWatcher = new ContactEditTextWatcher(middleNameEdit, sansTypeface, lightTypeface);
        lastNameWatcher = new ContactEditTextWatcher(lastNameEdit, sansTypeface, lightTypeface);
        nameSuffixWatcher = new ContactEditTextWatcher(nameSuffixEdit, sansTypeface, lightTypeface);

        fullNameEdit.addTextChangedListener(fullNameWatcher);
        companyEdit.addTextChangedListener(companyWatcher);
        positionEdit.addTextChangedListener(positionWatcher);
        namePrefixEdit.addTextChangedListener(namePrefixWatcher);
        firstNameEdit.addTextChangedListener(firstNameWatcher);
        middleNameEdit.addTextChangedListener(middleNameWatcher);
        lastNameEdit.addTextChangedListener(lastNameWatcher);
        nameSuffixEdit.addTextChangedListener(nameSuffixWatcher);

        // Only these two views get this holder as click listener, so onClick sees only their ids.
        expandButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by id; the expand click passes this holder, so the listener can reach its
        // fields and button, while the avatar click carries nothing.
        if(id == R.id.contact_edit_avatar)
            listener.onAvatarClicked();
        else if(id == R.id.contact_edit_expand_full_name)
            listener.onExpandClicked(this);
    }
}
