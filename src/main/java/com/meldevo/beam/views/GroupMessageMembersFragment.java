/*
 * Fragment that lists the members of a group message and closes through a close button. The
 * receiver list travels in the arguments bundle built by createArguments. onCreateView inflates
 * the layout, sets up the list and close button, hands the receivers to a ContactImageManager, and
 * then builds a GroupMembersAdapter over that manager's items. The order matters: the adapter
 * reads the presenter's items, so loadMembers must run before setupAdapter.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.GroupMembersAdapter;
import aa.com.summit.beam.controllers.ContactImageManager;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.ContactCardItemAnimator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

public class GroupMessageMembersFragment extends Fragment implements View.OnClickListener
{
    private RecyclerView membersList;
    private ImageButton closeButton;
    private ContactImageManager presenter;
    private GroupMembersAdapter adapter;

    /**
     * Stores the receivers under the key that loadMembers reads back, so the list goes through
     * Serializable bundle storage. A null list is stored as is and replaced by an empty one when
     * it is loaded.
     */
    public static Bundle createArguments(final ArrayList receivers)
    {
        final Bundle args = new Bundle();
        args.putSerializable("BUNDLE_EXTRA_RECEIVER_ENTRY_LIST", receivers);
        return args;
    }

    public static GroupMessageMembersFragment newInstance(final Bundle bundle)
    {
        final GroupMessageMembersFragment fragment = new GroupMessageMembersFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        Log.log("GroupMessageMembersFragment", " : onCreateView");

        final View view = inflater.inflate(R.layout.aa_group_message_members_fragment, container, false);
        initViews(view);
        loadMembers();
        setupAdapter();

        return view;
    }

    private void initViews(final View view)
    {
        closeButton = (ImageButton) view.findViewById(R.id.contact_card_close_button);
        membersList = (RecyclerView) view.findViewById(R.id.group_message_members_list);

        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        membersList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        membersList.setLayoutManager(layoutManager);
        final ContactCardItemAnimator itemAnimator = new ContactCardItemAnimator(getActivity());
        membersList.setItemAnimator(itemAnimator);

        closeButton.setOnClickListener(this);
    }

    private void loadMembers()
    {
        ArrayList receivers = (ArrayList) getArguments().getSerializable("BUNDLE_EXTRA_RECEIVER_ENTRY_LIST");

        // A missing list becomes an empty one, so the presenter is not handed null here.
        if (receivers == null)
            receivers = new ArrayList<>(0);

        presenter = new ContactImageManager();
        presenter.setActivity(getActivity());
        presenter.initImageLoader(getActivity());
        presenter.setTargetView(this);
        presenter.setItems(receivers);
    }

    private void setupAdapter()
    {
        adapter = new GroupMembersAdapter(getActivity(), presenter.getItems(), presenter);
        membersList.setAdapter(adapter);
    }

    @Override
    public void onClick(final View view)
    {
        final int id = view.getId();

        if (id == R.id.contact_card_close_button)
        {
            // Hiding goes through the shared controller, keyed by this screen's enum name, rather
            // than through the fragment manager.
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.GROUP_MESSAGE_MEMBERS.name(), true);
        }
    }
}
