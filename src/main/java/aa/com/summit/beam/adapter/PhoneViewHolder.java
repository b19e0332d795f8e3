/*
 * Holds a phone or event row: one text field with its ContactEditTextWatcher, a remove button, and
 * a label spinner backed by labelOptions. The remove click goes to a PhoneRemoveListener and a
 * spinner choice to a LabelChangeListener, each with the row's current position;
 * ContactEditAdapter refills labelOptions and the field on every bind.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import aa.com.summit.beam.listeners.ContactEditTextWatcher;
import aa.com.summit.beam.models.LabelOption;

public class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        AdapterView.OnItemSelectedListener{

    public EditText phoneEdit;
    public ImageView removeButton;
    public ContactEditTextWatcher phoneWatcher;
    public ArrayList labelOptions;
    public ArrayAdapter labelAdapter;
    public Spinner labelSpinner;
    public PhoneRemoveListener removeListener;
    public LabelChangeListener labelListener;

    public PhoneViewHolder(Context context, View view, PhoneRemoveListener removeListener, LabelChangeListener labelListener, Typeface sansTypeface, Typeface lightTypeface) {
        super(view);

        this.removeListener = removeListener;
        this.labelListener = labelListener;

        removeButton = (ImageView)view.findViewById(R.id.contact_edit_minus_button);
        phoneEdit = (EditText)view.findViewById(R.id.contact_edit_phone_edit_text);
        labelSpinner = (Spinner)view.findViewById(R.id.contact_edit_label_spinner);

        phoneWatcher = new ContactEditTextWatcher(phoneEdit, sansTypeface, lightTypeface);

        phoneEdit.addTextChangedListener(phoneWatcher);

        removeButton.setOnClickListener(this);

        // labelAdapter keeps this same list rather than a copy, so refilling labelOptions and
        // calling notifyDataSetChanged is how the spinner's entries change.
        labelOptions = new ArrayList();
        labelAdapter = new ArrayAdapter(context, R.layout.aa_contact_edit_spinner_item, labelOptions);
        labelAdapter.setDropDownViewResource(R.layout.aa_contact_edit_spinner_dropdown_item);
        labelSpinner.setAdapter(labelAdapter);
        // Spinner selection callbacks can also fire for selections set in code, such as the one
        // made during binding, so the model can receive the chosen option then too.
        labelSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        removeListener.onRemovePhone(getAdapterPosition());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position here is the spinner index into labelOptions, while getAdapterPosition is the
        // row's index in the list.
        labelListener.onLabelChanged(getAdapterPosition(), (LabelOption) labelOptions.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
