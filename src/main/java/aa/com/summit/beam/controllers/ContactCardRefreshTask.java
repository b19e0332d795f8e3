/*
 * Re-reads the displayed contact from the repository in the background, then updates the contact
 * card views on the UI thread. refreshContact replaces the presenter's contact and cardSections.
 * updateViews compares the names on screen with the new ones. If they differ, it cross-fades the
 * name views and hands the rest of the work to ContactCardFadeListener. If not, it schedules
 * ContactCardUpdateRunnable for 250 ms later and refreshes the card list. Finally it sets the
 * favourite icon and clears the presenter's refreshPending flag.
 */
package aa.com.summit.beam.controllers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.adapter.ContactCardAdapter;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

class ContactCardRefreshTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Package-visible fields are read by ContactCardFadeListener and ContactCardUpdateRunnable.
     * favoriteRef is used only in this class.
     */
    final WeakReference firstNameRef;
    final WeakReference lastNameRef;
    final WeakReference avatarRef;
    final WeakReference contactRef;
    final WeakReference nameRef;
    private final WeakReference favoriteRef;
    final WeakReference phoneRef;
    final CardPresenter controller;

    @Override
    protected Void doInBackground(Void... voids)
    {
        return refreshContact(voids);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        updateViews(result);
    }

    public ContactCardRefreshTask(CardPresenter controller, ContactCardAdapter contactHost, ImageView avatarView, TextView nameView, ImageButton favoriteView, TextView firstNameView, TextView lastNameView, TextView phoneView)
    {
        this.controller = controller;
        avatarRef = new WeakReference(avatarView);
        contactRef = new WeakReference(contactHost);
        nameRef = new WeakReference(nameView);
        favoriteRef = new WeakReference(favoriteView);
        firstNameRef = new WeakReference(firstNameView);
        lastNameRef = new WeakReference(lastNameView);
        phoneRef = new WeakReference(phoneView);
    }

    protected Void refreshContact(Void... voids)
    {
        // A contactId of 0 skips the reload, leaving contact and cardSections as they were.
        if (controller.contact.getDetail().contactId != 0)
        {
            // contact and cardSections are written on the worker thread and read afterwards by
            // updateViews on the UI thread.
            controller.contact = controller.contactRepository.getDetailsById(controller.contact.getDetail().contactId, controller.contact.getDetail().isCustom);
            controller.cardSections = controller.buildCardSections();
            Log.log(new Object[]{"ContactCardController", controller.contact.toString()});
        }

        return null;
    }

    protected void updateViews(Void result)
    {
        // Every view except the favourite button must still exist. If any was collected, nothing
        // is updated and refreshPending stays true.
        if (avatarRef.get() != null && nameRef.get() != null && contactRef.get() != null &&
                firstNameRef.get() != null && lastNameRef.get() != null && phoneRef.get() != null)
        {
            // A null displayName always counts as changed, because equals(null) returns false.
            boolean nameChanged = !((TextView) nameRef.get()).getText().toString().equals(controller.contact.getDetail().displayName);
            boolean splitNameChanged;
            // Without nameParts, the split-name views count as changed whenever either of them
            // still shows text.
            if (controller.nameParts != null)
                splitNameChanged = !((TextView) firstNameRef.get()).getText().toString().equals(controller.nameParts.firstName) || !((TextView) lastNameRef.get()).getText().toString().equals(controller.nameParts.lastName);
            else
                splitNameChanged = !TextUtils.isEmpty(((TextView) firstNameRef.get()).getText()) || !TextUtils.isEmpty(((TextView) lastNameRef.get()).getText());

            if (nameChanged || splitNameChanged)
            {
                AnimatorSet fadeInSet = new AnimatorSet();
                // A single-value ofFloat animates from each view's current alpha, so the fade-in
                // starts from wherever the fade-out left it.
                fadeInSet.playTogether(ObjectAnimator.ofFloat(nameRef.get(), "alpha", new float[]{1f}),
                        ObjectAnimator.ofFloat(firstNameRef.get(), "alpha", new float[]{1f}), ObjectAnimator.ofFloat(lastNameRef.get(), "alpha", new float[]{1f}));
                fadeInSet.setInterpolator(new DecelerateInterpolator());
                fadeInSet.setDuration(500);
                AnimatorSet fadeOutSet = new AnimatorSet();
                fadeOutSet.playTogether(ObjectAnimator.ofFloat(nameRef.get(), "alpha", new float[]{0.0f}),
                        ObjectAnimator.ofFloat(firstNameRef.get(), "alpha", new float[]{0.0f}), ObjectAnimator.ofFloat(lastNameRef.get(), "alpha", new float[]{0.0f}));
                fadeOutSet.setInterpolator(new DecelerateInterpolator());
                fadeOutSet.setDuration(500);
                // The listener holds fadeInSet and starts it only after swapping the text, so the
                // names never change while visible.
                fadeOutSet.addListener(new ContactCardFadeListener(this, fadeInSet));
                fadeOutSet.start();
            }
            else
            {
                // Handler() binds to the current thread's looper. onPostExecute runs on the UI
                // thread, so the avatar update also runs there, 250 ms later.
                new Handler().postDelayed(new ContactCardUpdateRunnable(this), 250L);
                controller.refreshCardAdapter((ContactCardAdapter) contactRef.get(), 400);
            }

            if (controller.contact.getDetail().starred)
                ((ImageButton) favoriteRef.get()).setImageResource(R.drawable.aa_contact_card_favorite_on);
            else
                ((ImageButton) favoriteRef.get()).setImageResource(R.drawable.aa_contact_card_favorite_off);
            // Cleared only on the path where the views were actually updated.
            controller.refreshPending = false;
        }
    }
}
