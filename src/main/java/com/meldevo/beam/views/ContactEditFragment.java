/*
 * Runs the screen for creating or editing a contact: a scrolling list of fields plus two overlay
 * grids, one for choosing a new field and one for choosing a phone type. The static helpers build
 * the argument bundle, and onCreateView reads it after the views, the ContactEditController and
 * the adapters are wired up. The controller handles button clicks, grid taps and back presses. Two
 * flags, isMenuAreaVisible and addPhoneMenuVisible, decide what a grid tap means. Photos go
 * through onActivityResult, an external crop activity and back to the controller, and
 * onSaveInstanceState writes the same keys that restoreState reads.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import aa.com.summit.beam.adapter.ContactEditAdapter;
import aa.com.summit.beam.adapter.ContactEditFieldMenuAdapter;
import aa.com.summit.beam.adapter.EditFieldMenuAdapter;
import aa.com.summit.beam.adapter.FieldMenuAdapter;
import aa.com.summit.beam.controllers.ContactEditController;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.models.ContactFieldType;
import aa.com.summit.beam.utils.AvatarUtils;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.HeaderType;

/**
 * Contact Edit fragment, contains the contact edit list and the grid to select new field
 */
public class ContactEditFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Arguments for a blank new contact; with no number stored, restoreState reads a null number
     * and sets no pending phone number.
     */
    public static Bundle newCreateArguments() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_CREATE_EXTRA", true);
        return arguments;
    }

    /**
     * A null contactEntry means create mode and no card is stored; the number is stored either
     * way, but it is only used on a first start and only when it is non-empty.
     */
    public static Bundle newArguments(String number, ContactCard contactEntry) {
        Bundle arguments = new Bundle();
        if (contactEntry == null) {
            arguments.putBoolean("IS_CREATE_EXTRA", true);
        } else {
            arguments.putBoolean("IS_CREATE_EXTRA", false);
            arguments.putSerializable("CONTACT_CARD_ENTRY_EXTRA", contactEntry);
        }
        arguments.putString("NUMBER_CREATE_EXTRA", number);
        return arguments;
    }

    /**
     * Arguments for editing an existing card, with no pending number.
     */
    public static Bundle newEditArguments(ContactCard contactEntry) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_CREATE_EXTRA", false);
        arguments.putSerializable("CONTACT_CARD_ENTRY_EXTRA", contactEntry);
        return arguments;
    }

    /**
     * Use this with one of the helpers above, because restoreState reads the arguments bundle
     * without a null check.
     */
    public static ContactEditFragment newInstance(Bundle arguments) {
        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Created again on each onCreateView; clicks, grid taps and back presses are all passed to it.
     */
    private ContactEditController presenter;

    private RecyclerView contactList;
    private View cancelButton;
    private TextView saveButton;
    private View deleteButton;

    /**
     * Overlay for choosing a new field; handleBackPressed checks its visibility to decide what
     * Back closes.
     */
    View fieldMenu;
    private TextView fieldMenuTitle;
    private GridView fieldGridView;
    private View menuCancelButton;

    View addPhoneFieldMenu;
    private GridView addPhoneWorkGrid;
    private GridView addPhonePersonalGrid;
    private View addPhoneMenuCancelButton;

    private ContactEditAdapter contactAdapter;
    private FieldMenuAdapter fieldAdapter;
    private ContactEditFieldMenuAdapter workPhoneAdapter;
    private EditFieldMenuAdapter personalPhoneAdapter;
    /**
     * When true, a grid tap adds a field, and onSaveInstanceState also saves the menu's items,
     * title, insert position and header.
     */
    boolean isMenuAreaVisible = false;
    /**
     * Checked in onItemClick only when isMenuAreaVisible is false, so the field menu wins if both
     * are set.
     */
    private boolean addPhoneMenuVisible = false;

    @Override
    public void onAttach(Activity activity) {
        Log.log("ContactEditFragment", ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("ContactEditFragment", ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.log("ContactEditFragment", " : onCreateView");
        View view = inflater.inflate(R.layout.aa_contact_edit_fragment, container, false);
        // The order matters: initViews creates the adapters that initPresenter hands to the
        // controller, bindAdapters needs the controller, and restoreState needs all of them.
        initViews(view);
        initPresenter();
        bindAdapters();
        restoreState(getArguments(), savedInstanceState);
        return view;
    }

    private void initViews(final View view) {
        contactList = (RecyclerView) view.findViewById(R.id.contact_edit_list);
        cancelButton = view.findViewById(R.id.contact_edit_cancel_button);
        saveButton = (TextView) view.findViewById(R.id.contact_edit_save_button);
        deleteButton = view.findViewById(R.id.contact_edit_delete_button);

        fieldMenu = view.findViewById(R.id.contact_edit_field_menu);
        fieldMenuTitle = (TextView) view.findViewById(R.id.contact_edit_field_menu_title);
        fieldGridView = (GridView) view.findViewById(R.id.contact_edit_field_grid_view);
        menuCancelButton = view.findViewById(R.id.contact_edit_menu_cancel_button);

        addPhoneFieldMenu = view.findViewById(R.id.contact_add_phone_field_menu);
        addPhoneWorkGrid = (GridView) view.findViewById(R.id.contact_add_phone_work_field_grid_view);
        addPhonePersonalGrid = (GridView) view.findViewById(R.id.contact_add_phone_personal_field_grid_view);
        addPhoneMenuCancelButton = view.findViewById(R.id.contact_add_phone_menu_cancel_button);

        contactList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactList.setLayoutManager(layoutManager);
        contactAdapter = new ContactEditAdapter(getActivity());
        contactList.setAdapter(contactAdapter);

        fieldAdapter = new FieldMenuAdapter(getActivity());
        fieldGridView.setAdapter(fieldAdapter);
        // All three grids share this listener, so onItemClick tells them apart by the visibility
        // flags and the adapter's type.
        fieldGridView.setOnItemClickListener(this);

        workPhoneAdapter = new ContactEditFieldMenuAdapter(getActivity());
        addPhoneWorkGrid.setAdapter(workPhoneAdapter);
        addPhoneWorkGrid.setOnItemClickListener(this);
        personalPhoneAdapter = new EditFieldMenuAdapter(getActivity());
        addPhonePersonalGrid.setAdapter(personalPhoneAdapter);
        addPhonePersonalGrid.setOnItemClickListener(this);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        menuCancelButton.setOnClickListener(this);
        addPhoneMenuCancelButton.setOnClickListener(this);
    }

    private void initPresenter() {
        presenter = new ContactEditController(getActivity(), this);
        presenter.bindViews(fieldMenuTitle, fieldAdapter, contactList, contactAdapter);
    }

    private void bindAdapters() {
        contactAdapter.setContactListener(presenter);
        // The phone-type grids get their items from the controller once here; showAddPhoneMenu
        // only refreshes them.
        workPhoneAdapter.setItems(presenter.directPhoneTypes());
        personalPhoneAdapter.setItems(presenter.personalPhoneTypes());
    }

    private void restoreState(Bundle arguments, Bundle savedInstanceState) {
        boolean isCreate = arguments.getBoolean("IS_CREATE_EXTRA");
        String number = arguments.getString("NUMBER_CREATE_EXTRA");
        // The mode is set before the card, so the controller knows it is editing when
        // setContactCard runs.
        presenter.setNewContact(isCreate);

        if (!isCreate) {
            ContactCard card = (ContactCard) arguments.getSerializable("CONTACT_CARD_ENTRY_EXTRA");
            presenter.setContactCard(card);
            saveButton.setText(R.string.contact_edit_update);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            // A new contact has nothing to delete, so the delete button takes no space in the
            // layout.
            deleteButton.setVisibility(View.GONE);
        }

        // On a first start the fields come from the controller, and a pending number is added only
        // if one was passed. After recreation the number is not applied again, and the saved list
        // is used instead.
        if (savedInstanceState == null) {
            presenter.initFields();
            presenter.initHeaders();
            if (!TextUtils.isEmpty(number)) {
                presenter.setPendingPhoneNumber(number);
            }

        } else {
            // The saved list goes to the controller first, and the adapter then gets it back
            // through getItems so both share it.
            presenter.setItems((ArrayList) savedInstanceState.getSerializable("SAVED_INSTANCE_EXTRA_CONTACT_EDIT_LIST"));
            contactAdapter.setItems(presenter.getItems());
            presenter.setPhotoBitmap((Bitmap) savedInstanceState.getParcelable("SAVED_INSTANCE_EXTRA_CROP_FULL_PICTURE"));
            presenter.setBackupBitmap((Bitmap) savedInstanceState.getParcelable("SAVED_INSTANCE_EXTRA_CROP_THUMBNAIL_PICTURE"));
            presenter.setPreviewBitmap((Bitmap) savedInstanceState.getParcelable("SAVED_INSTANCE_EXTRA_ROUNDED_THUMBNAIL_PICTURE"));
            presenter.setHeaderCounts((HashMap) savedInstanceState.getSerializable("SAVED_INSTANCE_EXTRA_HEADER_ITEMS_NUMBER"));
            // A missing key defaults to false, so the menu stays hidden.
            isMenuAreaVisible = savedInstanceState.getBoolean("SAVED_INSTANCE_EXTRA_IS_MENU_AREA_VISIBLE", false);
            if (isMenuAreaVisible) {
                // show the restored field menu directly, without the fade animation
                fieldAdapter.setItems((ArrayList)
                        savedInstanceState.getSerializable("SAVED_INSTANCE_EXTRA_MENU_FIELDS_LIST"));
                fieldMenuTitle.setText(savedInstanceState.getString("SAVED_INSTANCE_EXTRA_MENU_TITLE"));
                // The insert position and header are restored so that the next field picked after
                // recreation goes where the first menu pointed.
                presenter.setInsertPosition(savedInstanceState.getInt("SAVED_INSTANCE_EXTRA_POSITION_TO_ADD_NEW_FIELD"));
                presenter.setCurrentHeader((HeaderType) savedInstanceState.getSerializable("SAVED_INSTANCE_EXTRA_HEADER_TO_ADD_NEW_FIELD"));
                fieldMenu.setVisibility(View.VISIBLE);
                // Alpha is set back to 1 because hideFieldMenu fades the menu to 0, and a view
                // made visible without this could stay transparent.
                fieldMenu.setAlpha(1);
            }
        }
    }

    @Override
    public void onStart() {
        Log.log("ContactEditFragment", ": onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.log("ContactEditFragment", ": onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.log("ContactEditFragment", ": onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.log("ContactEditFragment", ": onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.log("ContactEditFragment", ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each button's id picks the controller action; the field-menu cancel is the only one
        // handled here.
        final int id = view.getId();
        if (id == R.id.contact_edit_cancel_button) {
            presenter.showCancelConfirmation();

        } else if (id == R.id.contact_edit_save_button) {
            presenter.saveContact();

        } else if (id == R.id.contact_edit_delete_button) {
            presenter.showDeleteConfirmation();

        } else if (id == R.id.contact_edit_menu_cancel_button) {
            hideFieldMenu();

        } else if (id == R.id.contact_add_phone_menu_cancel_button) {
            presenter.onAddPhoneCancelled();
        }
    }

    /**
     * Shown at once with no fade; both grids are refreshed in case the controller's phone types
     * have changed.
     */
    public void showAddPhoneMenu() {
        addPhoneMenuVisible = true;
        addPhoneFieldMenu.setVisibility(View.VISIBLE);
        workPhoneAdapter.notifyDataSetChanged();
        personalPhoneAdapter.notifyDataSetChanged();
    }

    public void hideAddPhoneMenu() {
        addPhoneMenuVisible = false;
        // Fades out over 300 ms; the flag is cleared first, so taps during the fade no longer
        // apply a phone type.
        addPhoneFieldMenu.animate().alpha(0f).setDuration(300L).setInterpolator(new DecelerateInterpolator())
                .setListener(new HideViewOnEndListener(this)).start();
    }

    public void showFieldMenu() {
        boolean handled = false;
        // If a list row holds focus, the soft keyboard is probably open, so it is hidden first.
        View focusedChild = contactList.getFocusedChild();
        if (focusedChild != null) {
            // hide the keyboard first and delay the menu
            KeyboardController.getInstance().hideKeyboard(getActivity(), focusedChild);
            focusedChild.clearFocus();
            handled = true;
        }

        // The fade-in starts after 400 ms when the keyboard was hidden, or at once when it was
        // not; either way it lasts 300 ms.
        fieldMenu.animate().alpha(1f).setDuration(300L).setStartDelay(handled ? 400L : 0L)
                .setInterpolator(new DecelerateInterpolator()).setListener(new ShowOverlayOnStartListener(this)).start();
    }

    public void hideFieldMenu() {
        // Cleared before the fade, so a grid tap during the 300 ms fade-out no longer adds a
        // field.
        isMenuAreaVisible = false;
        fieldMenu.animate().alpha(0f).setDuration(300L).setInterpolator(new DecelerateInterpolator())
                .setListener(new HideOverlayOnEndListener(this)).start();
    }

    public void clearPhotos() {
        presenter.setPhotoBitmap(null);
        presenter.setBackupBitmap(null);
        presenter.setPreviewBitmap(null);
        // Only the adapter's first row is refreshed after the three photo bitmaps are cleared.
        contactAdapter.notifyItemChanged(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1001 and 1002 return a picked or captured image that still has to be
        // cropped. Codes 1003 and 1004 return from the crop. Any other case, including a cancelled
        // result or a crop with null data, deletes the temporary picture and shows a toast.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1002 ||
                requestCode == 1001)) {

            try {
                // With no data or no URI, the image is read from a newly created picture file.
                // Otherwise the returned URI is the source and the temporary file receives the
                // crop.
                Uri selectedImageUri = null;
                if (data != null) {
                    selectedImageUri = data.getData();
                }

                File f = null;
                if (selectedImageUri == null) {
                    f = ContactEditController.createPictureFile(getActivity());
                    selectedImageUri = Uri.fromFile(f);
                } else {
                    f = ContactEditController.tempPictureFile(getActivity());
                }

                // A positive rotation is handed to the controller's own crop with that angle, and
                // the external crop activity is skipped. A rotation of 0 or below goes to
                // startCrop.
                int rotation = AvatarUtils.getRotation(f);
                if (rotation > 0) {
                    presenter.cropImage(f, rotation);

                } else {
                    startCrop(f, selectedImageUri, requestCode);
                }

            } catch (ActivityNotFoundException e) {
                // no crop activity: remove temp files and show feedback to the user
                ContactEditController.deleteTempPicture(getActivity());
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.contact_edit_gallery_cancel), Toast.LENGTH_SHORT).show();
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1003 && data != null) {
            // The crop result for request 1003; request 1004 below differs only in passing true.
            presenter.onCropResult(false);

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1004 && data != null) {
            presenter.onCropResult(true);

        } else {
            // remove temp files if any
            ContactEditController.deleteTempPicture(getActivity());
            // show feedback to the user
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.contact_edit_gallery_cancel), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The field menu is checked first. If neither menu is visible, the tap is ignored.
        if (isMenuAreaVisible) {
            ContactFieldType fieldType = (ContactFieldType) adapterView.getAdapter().getItem(position);
            presenter.addItem(fieldType);
        } else if (addPhoneMenuVisible) {
            final Adapter adapter = adapterView.getAdapter();
            ContactFieldType fieldType = (ContactFieldType) adapter.getItem(position);
            // The work grid is the only one with a ContactEditFieldMenuAdapter, so any other
            // adapter means a personal phone type.
            final HeaderType headerType = adapter instanceof ContactEditFieldMenuAdapter ? HeaderType.HEADER_WORK : HeaderType.HEADER_PERSONAL;
            presenter.applyPhoneType(fieldType, headerType);
        }
    }

    /**
     * @return true if the back press was handled
     */
    public boolean handleBackPressed() {
        // Back closes the field menu first, then the phone menu, and otherwise asks to cancel. It
        // always returns true, so the host never handles Back itself.
        if (fieldMenu.getVisibility() == View.VISIBLE) {
            hideFieldMenu();
        } else if (addPhoneFieldMenu.getVisibility() == View.VISIBLE) {
            presenter.onAddPhoneCancelled();
        } else {
            presenter.showCancelConfirmation();
        }
        return true;
    }

    public void startCrop(File cropFile, Uri selectedImageUri, final int requestCode) {
        // Builds the system crop intent. It makes a square 280×280 crop from the chosen image and
        // writes it to cropFile.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // set crop properties
        intent.setDataAndType(selectedImageUri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));

        intent.putExtra("crop", "true");
        // set aspect ratio for final image
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // set output dimensions for final image
        intent.putExtra("outputX", 280);
        intent.putExtra("outputY", 280);

        // Also asks for the cropped data in the result, which the 1003 and 1004 branches need to
        // be non-null.
        intent.putExtra("return-data", true);

        // Request 1002 goes on to 1003, and any other request goes on to 1004, which matches the
        // two onCropResult branches.
        if (requestCode == 1002) {
            startActivityForResult(intent, 1003);

        } else {
            startActivityForResult(intent, 1004);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the one restoreState reads, or that piece of state is lost when
        // the fragment is recreated.
        outState.putSerializable("SAVED_INSTANCE_EXTRA_CONTACT_EDIT_LIST", presenter.getItems());
        outState.putParcelable("SAVED_INSTANCE_EXTRA_CROP_FULL_PICTURE", presenter.getPhotoBitmap());
        outState.putParcelable("SAVED_INSTANCE_EXTRA_CROP_THUMBNAIL_PICTURE", presenter.getBackupBitmap());
        outState.putParcelable("SAVED_INSTANCE_EXTRA_ROUNDED_THUMBNAIL_PICTURE", presenter.getPreviewBitmap());
        outState.putSerializable("SAVED_INSTANCE_EXTRA_HEADER_ITEMS_NUMBER", presenter.getHeaderCounts());

        // Menu details are written only while the menu is open; restoreState reads them only when
        // this flag is true.
        outState.putBoolean("SAVED_INSTANCE_EXTRA_IS_MENU_AREA_VISIBLE", isMenuAreaVisible);
        if (isMenuAreaVisible) {
            outState.putSerializable("SAVED_INSTANCE_EXTRA_MENU_FIELDS_LIST", fieldAdapter.getItems());
            outState.putString("SAVED_INSTANCE_EXTRA_MENU_TITLE", fieldMenuTitle.getText().toString());
            outState.putInt("SAVED_INSTANCE_EXTRA_POSITION_TO_ADD_NEW_FIELD", presenter.getInsertPosition());
            outState.putSerializable("SAVED_INSTANCE_EXTRA_HEADER_TO_ADD_NEW_FIELD", presenter.getCurrentHeader());
        }
    }

    /**
     * OK on the editor's info dialog (no name, bad date): the editor stays open at the field in
     * error.
     */
    public void cancelEdit() {
        presenter.scrollToError();
    }

    public void deleteContact() {
        // Passes the confirmed deletion to the controller.
        presenter.confirmDelete();
    }

}
