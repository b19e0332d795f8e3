/*
 * Delayed search task posted by ContactPickerFragment.afterTextChanged; when the 250 ms debounce
 * expires, it makes the controller fill the search contact list.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class TextChangedTimerTask extends DelayedTask
{
    final ContactPickerFragment fragment;

    TextChangedTimerTask(final ContactPickerFragment contactpickerfragment)
    {
        fragment = contactpickerfragment;
    }

    @Override
    public void doRun()
    {
        Log.log("ContactPickerFragment", ": textChangedTimerRunnable: doRun");
        fragment.pickerController.fillSearchContactList(true);
    }
}
