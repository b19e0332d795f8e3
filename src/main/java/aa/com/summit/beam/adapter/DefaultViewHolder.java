/*
 * Holds the one editable field and remove button of an email, website or other single-field row;
 * its watcher is created and attached once, and ContactEditAdapter repoints it at each bound item.
 */
package aa.com.summit.beam.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvatix.v4b.R;

import aa.com.summit.beam.listeners.ContactEditTextWatcher;

public class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public EditText editText;
    public ImageView removeButton;
    public ContactEditTextWatcher watcher;
    public DefaultRemoveListener listener;

    public DefaultViewHolder(View view, DefaultRemoveListener listener, Typeface sansTypeface, Typeface lightTypeface) {
        super(view);

        this.listener = listener;

        removeButton = (ImageView)view.findViewById(R.id.contact_edit_minus_button);
        editText = (EditText)view.findViewById(R.id.contact_edit_default_edit_text);
        watcher = new ContactEditTextWatcher(editText, sansTypeface, lightTypeface);

        editText.addTextChangedListener(watcher);
        removeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads the position at click time; it can be RecyclerView.NO_POSITION (-1) and is passed
        // on as is.
        listener.onRemoveDefault(getAdapterPosition());
    }
}
