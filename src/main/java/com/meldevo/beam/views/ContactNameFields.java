/*
 * Finds the full-name, split-name, company and position edit fields inside the profile edit layout
 * and attaches a ContactEditTextWatcher to each. All eight watchers are pointed at one profile
 * model taken from ProfileSetupController. The constructor does the wiring in a fixed order: find
 * the views, build the watchers with the two typefaces, give every watcher the model, then
 * register the watchers as text listeners. The owning fragment handles clicks on the expand button
 * and reads these public fields when restoring the layout, focusing a field or passing them to the
 * controller.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.ProfileSetupController;
import aa.com.summit.beam.listeners.ContactEditTextWatcher;
import aa.com.summit.beam.models.CallInfo2;
import aa.com.summit.beam.models.FieldSectionType;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;

import com.pelvatix.v4b.R;

public class ContactNameFields
{
    final ProfileSetupFragment owner;

    /**
     * One full-name field plus five split name parts; the fragment shows either the full-name
     * field or the parts, depending on the expanded state.
     */
    public EditText fullNameEdit, companyEdit, positionEdit, namePrefixEdit, firstNameEdit, middleNameEdit, lastNameEdit, nameSuffixEdit;

    public View expandFullNameButton;

    public ContactEditTextWatcher fullNameWatcher, companyWatcher, positionWatcher, prefixWatcher, firstNameWatcher, middleNameWatcher, lastNameWatcher, suffixWatcher;

    public ContactNameFields(ProfileSetupFragment owner, View profileEditLayout, Typeface regularTypeface, Typeface lightTypeface)
    {
        this.owner = owner;

        fullNameEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_full_name);
        companyEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_company);
        positionEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_position);

        namePrefixEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_name_prefix);
        firstNameEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_first_name);
        middleNameEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_middle_name);
        lastNameEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_last_name);
        nameSuffixEdit = (EditText) profileEditLayout.findViewById(R.id.contact_edit_name_suffix);

        expandFullNameButton = profileEditLayout.findViewById(R.id.contact_edit_expand_full_name);

        fullNameWatcher = new ContactEditTextWatcher(fullNameEdit, regularTypeface, lightTypeface);
        companyWatcher = new ContactEditTextWatcher(companyEdit, regularTypeface, lightTypeface);
        positionWatcher = new ContactEditTextWatcher(positionEdit, regularTypeface, lightTypeface);

        prefixWatcher = new ContactEditTextWatcher(namePrefixEdit, regularTypeface, lightTypeface);
        firstNameWatcher = new ContactEditTextWatcher(firstNameEdit, regularTypeface, lightTypeface);
        middleNameWatcher = new ContactEditTextWatcher(middleNameEdit, regularTypeface, lightTypeface);
        lastNameWatcher = new ContactEditTextWatcher(lastNameEdit, regularTypeface, lightTypeface);
        suffixWatcher = new ContactEditTextWatcher(nameSuffixEdit, regularTypeface, lightTypeface);

        // This one instance is handed to every watcher below, so edits in any of the eight fields
        // go into the same profile object.
        CallInfo2 model = ProfileSetupController.getInstance().getProfile();

        model.sectionType = FieldSectionType.ROOT_SECTION;

        fullNameWatcher.setModel(model);
        companyWatcher.setModel(model);
        positionWatcher.setModel(model);

        prefixWatcher.setModel(model);
        firstNameWatcher.setModel(model);
        middleNameWatcher.setModel(model);
        lastNameWatcher.setModel(model);
        suffixWatcher.setModel(model);

        // Listeners are added only after every watcher has its model, so any later text change
        // finds the model already set.
        fullNameEdit.addTextChangedListener(fullNameWatcher);
        companyEdit.addTextChangedListener(companyWatcher);
        positionEdit.addTextChangedListener(positionWatcher);

        namePrefixEdit.addTextChangedListener(prefixWatcher);
        firstNameEdit.addTextChangedListener(firstNameWatcher);
        middleNameEdit.addTextChangedListener(middleNameWatcher);
        lastNameEdit.addTextChangedListener(lastNameWatcher);
        nameSuffixEdit.addTextChangedListener(suffixWatcher);

        // Of all the watchers, only the full-name one gets this flag, and only after it has been
        // registered.
        fullNameWatcher.setSuppressNext(true);

        // The owner's onClick matches this button's id and calls toggleEditMode on the controller
        // with these fields.
        expandFullNameButton.setOnClickListener(owner);
    }
}
