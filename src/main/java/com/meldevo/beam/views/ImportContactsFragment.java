/*
 * Fragment for importing contacts. It shows a paged list with section headers, a select-all
 * checkbox, a done button, a progress bar and a progress dialog. ImportContactsPresenter does the
 * loading and import work, and the public setters here expose the checkbox, the empty title and
 * the progress views. The contact list and the loading flag survive recreation through
 * onSaveInstanceState.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.ImportContactsAdapter;
import aa.com.summit.beam.controllers.ImportContactsPresenter;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.headers.decoration.HeaderItemDecoration;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class ImportContactsFragment extends Fragment implements View.OnClickListener {
    private TextView importTopText, doneButton, emptyTitle;
    private RelativeLayout selectAllLayout;
    private CheckBox selectAllCheckBox;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * These fields are package-visible so ContactsScrollListener, ScrollToTopRunnable and
     * StartImportRunnable can reach the list, the layout manager and the presenter.
     */
    RecyclerView contactList;
    LinearLayoutManager layoutManager;
    ImportContactsPresenter contactsPresenter;
    private ImportContactsAdapter contactsAdapter;

    /**
     * Wraps the boolean under CREATE_FROM_SETTINGS for use with newInstance.
     */
    public static Bundle createArguments(boolean createFromSettings) {
        final Bundle args = new Bundle();
        args.putBoolean("CREATE_FROM_SETTINGS", createFromSettings);
        return args;
    }

    public static ImportContactsFragment newInstance(final Bundle bundle) {
        final ImportContactsFragment fragment = new ImportContactsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.log("ImportContactsFragment", ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("ImportContactsFragment", ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.log("ImportContactsFragment", " : onCreateView");

        final View view = inflater.inflate(R.layout.aa_import_contacts, container, false);

        // The order is required. The adapter is built from the presenter's contacts, so
        // setupPresenter must precede setupAdapter, and restoreState hands the finished adapter
        // back to the presenter.
        initViews(view);
        setupPresenter();
        setupAdapter();
        restoreState(savedInstanceState);

        return view;
    }

    private void initViews(final View view) {
        contactList = (RecyclerView) view.findViewById(R.id.contact_list);
        contactList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        contactList.setLayoutManager(layoutManager);

        // This listener both switches the avatar animation mode and drives paging through the
        // presenter.
        contactList.addOnScrollListener(new ContactsScrollListener(this));

        emptyTitle = (TextView) view.findViewById(R.id.empty_list_title);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.select_all_checkbox);
        selectAllLayout = (RelativeLayout) view.findViewById(R.id.select_all_checkbox_layout);
        importTopText = (TextView) view.findViewById(R.id.import_contacts_top);
        doneButton = (TextView) view.findViewById(R.id.done_button);

        importTopText.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    /**
     * The adapter is built over presenter.getContacts(). The header decoration reads the same
     * adapter and is invalidated by ContactsAdapterObserver on each full data change.
     */
    private void setupAdapter() {
        contactsAdapter = new ImportContactsAdapter(getActivity(), contactsPresenter.getContacts(), contactsPresenter);
        contactList.setAdapter(contactsAdapter);

        final HeaderItemDecoration contactIndexer = new HeaderItemDecoration(contactsAdapter);
        contactList.addItemDecoration(contactIndexer);

        contactsAdapter.registerAdapterDataObserver(new ContactsAdapterObserver(this, contactIndexer));
    }

    private void setupPresenter() {
        contactsPresenter = new ImportContactsPresenter(getActivity(), this);
    }

    private void restoreState(final Bundle savedInstanceState) {
        // The presenter gets the adapter only here, after setupAdapter has created it.
        contactsPresenter.setAdapter(contactsAdapter);

        // On a fresh start, loading is switched on 100 ms later by StartImportRunnable. A restore
        // reuses the saved list instead of starting a new load.
        if (savedInstanceState == null) {
            new Handler().postDelayed(new StartImportRunnable(this), 100);
        } else {
            contactsPresenter.setContacts((ArrayList)
                savedInstanceState.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST"));

            contactsAdapter.notifyDataSetChanged();

            // If the saved state says a load was running, the flag is set to false rather than
            // restarted. A new load starts only on the null-bundle path.
            if (savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_IS_LOADING_LIST")) {
                contactsPresenter.setLoading(false);
            }
        }
    }

    @Override
    public void onStart() {
        Log.log("ImportContactsFragment", ": onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.log("ImportContactsFragment", ": onResume");
        super.onResume();
    }

    /**
     * When the fragment stops being visible, the list scrolls back to the top on the next UI pass.
     * contactList is null until onCreateView has run, so earlier calls skip this.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser && contactList != null) {
            contactList.post(new ScrollToTopRunnable(this));
        }
    }

    @Override
    public void onStop() {
        Log.log("ImportContactsFragment", ": onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.log("ImportContactsFragment", ": onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.log("ImportContactsFragment", ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();

        // The top text acts as a back control and hides this screen through the shared controller.
        if (id == R.id.import_contacts_top) {
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.IMPORT_CONTACTS.name(), true);
        } else if (id == R.id.done_button) {
            contactsPresenter.finishImport();
        } else if (id == R.id.select_all_checkbox_layout) {
            // The new value is the inverse of the checkbox's current state; for example, checked
            // gives false for all. The checkbox itself changes only through setSelectAllChecked.
            contactsPresenter.setAllSelected(!selectAllCheckBox.isChecked(), true);
            // A full refresh redraws every row's selection and, through ContactsAdapterObserver,
            // also invalidates the headers.
            contactsAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectAllChecked(boolean selectAll) {
        selectAllCheckBox.setChecked(selectAll);
    }

    public void setEmptyTitleVisible(final boolean isVisible) {
        if (isVisible) {
            emptyTitle.setVisibility(View.VISIBLE);
        } else {
            emptyTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The checkbox is disabled when the progress bar ends up VISIBLE and enabled for GONE or
     * INVISIBLE, so the selection is locked during a load. Any exception is swallowed, including
     * one from a call made before the views exist.
     */
    public void setProgressVisibility(final int visibility) {
        try {
            progressBar.setVisibility(visibility);

            if (progressBar.getVisibility() == View.VISIBLE) {
                selectAllCheckBox.setEnabled(false);
            } else {
                selectAllCheckBox.setEnabled(true);
            }
        } catch (final Exception exception) {
            //no op
        }
    }

    /**
     * Shows an indeterminate, non-cancellable dialog with the import title and an empty message.
     * setProgressMessage and dismissProgressDialog need this to have run first, because
     * progressDialog is null until then.
     */
    public void showProgressDialog() {
        progressDialog =
            ProgressDialog.show(getActivity(), getString(R.string.import_contacts_progress_dialog_title), "", true);
        progressDialog.setCancelable(false);
    }

    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    public void setProgressMessage(final String message) {
        progressDialog.setMessage(message);
    }

    /**
     * Saves the contact list and the loading flag under the keys that restoreState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST", contactsPresenter.getContacts());
        bundle.putBoolean("SAVED_INSTANCE_STATE_IS_LOADING_LIST", contactsPresenter.isLoading());
    }
}
