/*
 * Enables the keypad call buttons for the searched text when any condition holds: a highlighted or
 * selected leading entry, a global number, more than one search row, a selection, or text starting
 * with "*" or "#". Example: "*72" enables them even with no matches.
 */
package aa.com.summit.beam.controllers;

import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.DelayedTask;

class SearchStateUpdateTask extends DelayedTask{

    final oblafen.contacts.model.ContactSearchEntry contactEntry;
    final FillContactSearchListTask2 task;
    SearchStateUpdateTask(FillContactSearchListTask2 task,
    		oblafen.contacts.model.ContactSearchEntry contactEntry) {
		this.task = task;
		this.contactEntry = contactEntry;
    }

    @Override
    public void doRun() {	
    	
    	KeypadController.getInstance().updateCallButtons(contactEntry.isHighlighted ||
				contactEntry.isSelected || PhoneNumberUtils.isGlobalPhoneNumber(task.searchText)
				||  task.controller.searchList.size() > 1 || task.controller.selectedList.size() > 0 ||  task.searchText.startsWith("*") || task.searchText.startsWith("#"),task.searchText);
     
    }
}
