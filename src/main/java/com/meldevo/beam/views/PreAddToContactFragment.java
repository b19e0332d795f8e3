/*
 * Arguments built by createArguments are read back in onCreateView, which makes a fresh
 * ContactActions for the raw number and shows the number. The fragment is its own listener for the
 * three buttons, and onClick sends each button to one ContactActions call.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.ContactActions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

/**
 * Asks what to do with a number that is not a contact yet: create a new contact with it, or add it
 * to an existing business contact.
 */
public class PreAddToContactFragment extends Fragment implements View.OnClickListener {

    private static final String NUMBER_EXTRA = "PRE_ADD_NUMBER_EXTRA";
    private static final String FORMATTED_NUMBER_EXTRA = "PRE_ADD_FORMATTED_NUMBER_EXTRA";
    private static final String NORMALIZED_NUMBER_EXTRA = "PRE_ADD_NORMALIZED_NUMBER_EXTRA";

    private ContactActions actions;

    /**
     * Null values are allowed; getString then returns null for that key.
     */
    public static Bundle createArguments(String number, String formattedNumber, String normalizedNumber) {
        Bundle arguments = new Bundle();
        arguments.putString(NUMBER_EXTRA, number);
        arguments.putString(FORMATTED_NUMBER_EXTRA, formattedNumber);
        arguments.putString(NORMALIZED_NUMBER_EXTRA, normalizedNumber);
        return arguments;
    }

    public static PreAddToContactFragment newInstance(Bundle arguments) {
        PreAddToContactFragment fragment = new PreAddToContactFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("PreAddToContactFragment", " onCreateView");
        View view = inflater.inflate(R.layout.aa_pre_add_to_contact_fragment, container, false);

        Bundle arguments = getArguments();
        // Missing arguments leave both values null, and the null number is still passed to
        // setBusinessContact.
        String number = arguments != null ? arguments.getString(NUMBER_EXTRA) : null;
        String formattedNumber = arguments != null ? arguments.getString(FORMATTED_NUMBER_EXTRA) : null;

        // Made again on each onCreateView, so clicks always use the instance bound to the current
        // view.
        actions = new ContactActions(getActivity());
        actions.setBusinessContact(number);

        TextView numberText = (TextView) view.findViewById(R.id.pre_add_to_contact_number);
        // The formatted form is shown when there is one, the raw number otherwise.
        numberText.setText(TextUtils.isEmpty(formattedNumber) ? number : formattedNumber);

        view.findViewById(R.id.pre_add_to_contact_create).setOnClickListener(this);
        view.findViewById(R.id.pre_add_to_contact_update).setOnClickListener(this);
        view.findViewById(R.id.pre_add_to_contact_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The button is found by comparing view ids; a view with any other id does nothing.
        int id = view.getId();
        Log.log("PreAddToContactFragment", " onClick: id=", id);
        if (id == R.id.pre_add_to_contact_create) {
            actions.addContact();
        } else if (id == R.id.pre_add_to_contact_update) {
            actions.updateBusinessContact();
        } else if (id == R.id.pre_add_to_contact_cancel) {
            actions.preAddToContact(true);
        }
    }
}
