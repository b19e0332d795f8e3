/*
 * Toggles a contact panel between a single full-name field and separate name fields in response to
 * RootSectionListener callbacks. onExpandClicked reads the prefix field's visibility to pick a
 * direction. Expanding copies the name parts from the shared CallInfo2 into the fields, then plays
 * a fade-out phase followed by a fade-in phase. Collapsing rebuilds the full name, writes it to
 * both callInfo and the field, and plays the reverse sequence. The expanded flag on callInfo
 * records the resulting state, and avatar clicks go straight to the upload dialog.
 */
package aa.com.summit.beam.listeners;

import aa.com.summit.beam.adapter.RootSectionListener;
import aa.com.summit.beam.adapter.RootSectionViewHolder;
import aa.com.summit.beam.controllers.ContactEditController;
import aa.com.summit.beam.models.CallInfo2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

/**
 * Handles the expand/collapse interactions and animations of the contact panel.
 * <p>
 * Expanding shows the individual name fields and stores the expanded state in
 * {@link CallInfo2}; collapsing rebuilds the full name and shows it again.
 * Avatar clicks are forwarded to {@link ContactEditController}.
 *
 * @see CallInfo2
 */
public class ContactPanelController implements RootSectionListener {

    /**
     * Shared model: it supplies the name parts on expand and receives the rebuilt full name and
     * the expanded flag.
     */
    private final CallInfo2 callInfo;
    private final ContactEditController actionHandler;

    public ContactPanelController(CallInfo2 callInfo, ContactEditController actionHandler) {
        this.callInfo = callInfo;
        this.actionHandler = actionHandler;
    }

    @Override
    public void onAvatarClicked() {
        actionHandler.showPictureUploadDialog();
    }

    @Override
    public void onExpandClicked(RootSectionViewHolder holder) {
        // GONE means collapsed, so any other visibility, VISIBLE or INVISIBLE, takes the collapse
        // branch.
        if (holder.namePrefixEdit.getVisibility() == View.GONE) {
            // The fields are filled before they fade in, so they appear already holding the
            // model's current text.
            bindPanelText(holder);
            showPanel(holder);
            callInfo.expanded = true;
        } else {
            // Set before refreshPanelNumber calls setText on the full-name field, so the watcher's
            // flag is already in place when that text change arrives.
            holder.fullNameWatcher.setSuppressNext(true);
            refreshPanelNumber(holder);
            hidePanel(holder);
            callInfo.expanded = false;
        }
    }

    /**
     * Runs two phases in order. For 200 ms the full name, company and position fade out while the
     * expand button turns to -180 degrees. Then for 500 ms all seven fields fade up to full alpha
     * together. ViewRevealListener makes the name fields visible as their fades begin, and the
     * full-name field becomes GONE only after the first phase ends. Company and position belong to
     * both phases, so they dip to 0 and come back rather than staying put.
     */
    private void showPanel(RootSectionViewHolder holder) {
        View[] views = {
                holder.namePrefixEdit, holder.firstNameEdit, holder.middleNameEdit,
                holder.lastNameEdit, holder.nameSuffixEdit, holder.companyEdit, holder.positionEdit
        };

        ArrayList<Animator> expandAnimators = new ArrayList<>();
        for (View v : views) {
            Animator anim = ObjectAnimator.ofFloat(v, View.ALPHA, 1f);
            anim.addListener(new ViewRevealListener(this, v, holder));
            expandAnimators.add(anim);
        }

        AnimatorSet expand = new AnimatorSet();
        expand.playTogether(expandAnimators);
        expand.setDuration(500);

        AnimatorSet outAnims = new AnimatorSet();
        outAnims.playTogether(
                ObjectAnimator.ofFloat(holder.fullNameEdit, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(holder.companyEdit, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(holder.positionEdit, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(holder.expandButton, View.ROTATION, -180f)
        );
        outAnims.addListener(new android.animation.AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator a) {
                holder.fullNameEdit.setVisibility(View.GONE);
            }
        });
        outAnims.setDuration(200);


        AnimatorSet doit = new AnimatorSet();
        doit.setInterpolator(new DecelerateInterpolator());
        doit.playSequentially(outAnims, expand);
        doit.start();
    }


    /**
     * Mirrors showPanel. For 200 ms the seven fields fade to 0 with a GoneOnEndListener each,
     * while the button turns back to 0 degrees. Then for 500 ms the full name, company and
     * position fade in. The closing listener sets those three VISIBLE and resets the rotation, so
     * they end shown whatever the per-field listeners did in the first phase.
     */
    private void hidePanel(RootSectionViewHolder holder) {
        View[] views = {
                holder.namePrefixEdit, holder.firstNameEdit, holder.middleNameEdit,
                holder.lastNameEdit, holder.nameSuffixEdit, holder.companyEdit, holder.positionEdit
        };

        ArrayList<Animator> fadeAnimators = new ArrayList<>();
        for (View v : views) {
            Animator anim = ObjectAnimator.ofFloat(v, View.ALPHA, 0f);
            anim.addListener(new GoneOnEndListener(this, v, holder));
            fadeAnimators.add(anim);
        }

        fadeAnimators.add(ObjectAnimator.ofFloat(holder.expandButton, View.ROTATION, 0f));

        AnimatorSet collapse = new AnimatorSet();
        collapse.playTogether(fadeAnimators);
        collapse.setDuration(200);

        AnimatorSet in = new AnimatorSet();
        in.playTogether(
                ObjectAnimator.ofFloat(holder.fullNameEdit, View.ALPHA, 1f),
                ObjectAnimator.ofFloat(holder.companyEdit, View.ALPHA, 1f),
                ObjectAnimator.ofFloat(holder.positionEdit, View.ALPHA, 1f)
        );
        in.setDuration(500);
        in.addListener(new android.animation.AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator a) {
                holder.fullNameEdit.setVisibility(View.VISIBLE);
                holder.companyEdit.setVisibility(View.VISIBLE);
                holder.positionEdit.setVisibility(View.VISIBLE);
                holder.expandButton.setRotation(0f);
            }
        });

        AnimatorSet sequence = new AnimatorSet();
        sequence.setInterpolator(new DecelerateInterpolator());
        sequence.playSequentially(collapse, in);
        sequence.start();
    }

    /**
     * Only the five name parts are copied; company and position keep whatever text they already
     * hold.
     */
    private void bindPanelText(RootSectionViewHolder holder) {
        holder.namePrefixEdit.setText(callInfo.namePrefix);
        holder.firstNameEdit.setText(callInfo.firstName);
        holder.middleNameEdit.setText(callInfo.middleName);
        holder.lastNameEdit.setText(callInfo.lastName);
        holder.nameSuffixEdit.setText(callInfo.nameSuffix);
    }

    /**
     * The rebuilt name is stored on callInfo before the field shows it, so the model and the field
     * hold the same string.
     */
    private void refreshPanelNumber(RootSectionViewHolder holder) {
        callInfo.fullName = callInfo.buildFullName();
        holder.fullNameEdit.setText(callInfo.fullName);
    }
}
