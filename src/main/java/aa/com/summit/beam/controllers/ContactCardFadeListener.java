/*
 * Runs when the name fade-out started by ContactCardRefreshTask finishes. It writes the reloaded
 * name into the views, fades them back in, shows the avatar and refreshes the card list. It works
 * only through the task's weak view references and the presenter's current contact.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.adapter.ContactCardAdapter;

import oblafen.contacts.model.PhoneContact;

class ContactCardFadeListener extends AnimatorListenerAdapter
{
    final ContactCardRefreshTask task;
    final AnimatorSet fadeInSet;

    ContactCardFadeListener(ContactCardRefreshTask task, AnimatorSet fadeInSet)
    {
        this.task = task;
        this.fadeInSet = fadeInSet;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if (task.nameRef.get() != null)
        {
            // The display name is used when it is non-empty, and also when there is no first phone
            // entry to fall back on. Otherwise the first phone entry's firstName is used, then its
            // lastName. If both are empty, the name view keeps its old text.
            if ((task.controller.contact.getDetail().displayName != null && !task.controller.contact.getDetail().displayName.equals("")) || task.controller.contact.getPhones() == null || task.controller.contact.getPhones().size() <= 0 || task.controller.contact.getPhones().get(0) == null)
                ((TextView) task.nameRef.get()).setText(task.controller.contact.getDetail().displayName);
            else if (!"".equals(((PhoneContact) task.controller.contact.getPhones().get(0)).firstName))
                ((TextView) task.nameRef.get()).setText(((PhoneContact) task.controller.contact.getPhones().get(0)).firstName);
            else if (!"".equals(((PhoneContact) task.controller.contact.getPhones().get(0)).lastName))
                ((TextView) task.nameRef.get()).setText(((PhoneContact) task.controller.contact.getPhones().get(0)).lastName);
            task.controller.updateNameViews((TextView) task.nameRef.get(), (TextView) task.firstNameRef.get(), (TextView) task.lastNameRef.get());
            // The fade-in starts only after the text has been replaced, so the change happens
            // while the views are transparent.
            fadeInSet.start();
            task.controller.showAvatar((ImageView) task.avatarRef.get(), (TextView) task.phoneRef.get());
            // Uses the same 400 that the no-change path in ContactCardRefreshTask passes to
            // refreshCardAdapter.
            task.controller.refreshCardAdapter((ContactCardAdapter) task.contactRef.get(), 400);
        }
    }
}
