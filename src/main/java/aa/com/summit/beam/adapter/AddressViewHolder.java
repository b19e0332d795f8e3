/*
 * Holds the five address fields of one address row, attaching one ContactEditTextWatcher per field
 * and routing the remove button through an AddressRemoveListener. The holder is built once per
 * recycled view; ContactEditAdapter later repoints each watcher at the bound AddressItem and fills
 * the fields.
 */
package aa.com.summit.beam.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvatix.v4b.R;

import aa.com.summit.beam.listeners.ContactEditTextWatcher;

public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public EditText address1Edit;
    public EditText address2Edit;
    public EditText cityEdit;
    public EditText stateEdit;
    public EditText zipCodeEdit;
    public ImageView removeButton;
    public ContactEditTextWatcher address1Watcher;
    public ContactEditTextWatcher address2Watcher;
    public ContactEditTextWatcher cityWatcher;
    public ContactEditTextWatcher stateWatcher;
    public ContactEditTextWatcher zipCodeWatcher;
    public AddressRemoveListener listener;

    public AddressViewHolder(View view, AddressRemoveListener listener, Typeface sansTypeface,
                             Typeface lightTypeface) {
        super(view);

        this.listener = listener;

        removeButton = (ImageView)view.findViewById(R.id.contact_edit_minus_button);

        address1Edit = (EditText)view.findViewById(R.id.contact_edit_address_1_edit_text);
        address2Edit = (EditText)view.findViewById(R.id.contact_edit_address_2_edit_text);
        cityEdit = (EditText)view.findViewById(R.id.contact_edit_city_edit_text);
        stateEdit = (EditText)view.findViewById(R.id.contact_edit_state_edit_text);
        zipCodeEdit = (EditText)view.findViewById(R.id.contact_edit_zip_code_edit_text);

        // Each watcher is tied to its own field and lives as long as the holder; rebinding only
        // calls setModel, so no watcher is added twice when the view is recycled.
        address1Watcher = new ContactEditTextWatcher(address1Edit, sansTypeface, lightTypeface);
        address2Watcher = new ContactEditTextWatcher(address2Edit, sansTypeface, lightTypeface);
        cityWatcher = new ContactEditTextWatcher(cityEdit, sansTypeface, lightTypeface);
        stateWatcher = new ContactEditTextWatcher(stateEdit, sansTypeface, lightTypeface);
        zipCodeWatcher = new ContactEditTextWatcher(zipCodeEdit, sansTypeface, lightTypeface);

        address1Edit.addTextChangedListener(address1Watcher);
        address2Edit.addTextChangedListener(address2Watcher);
        cityEdit.addTextChangedListener(cityWatcher);
        stateEdit.addTextChangedListener(stateWatcher);
        zipCodeEdit.addTextChangedListener(zipCodeWatcher);

        // The holder itself handles the click, so removal always uses the position read at click
        // time.
        removeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's current position, or RecyclerView.NO_POSITION (-1) if
        // the holder has none, and that value is passed on as is.
        listener.onRemoveAddress(getAdapterPosition());
    }
}
