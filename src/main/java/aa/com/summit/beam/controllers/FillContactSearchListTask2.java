/*
 * Rebuilds the controller's searchList for the text captured when the task was scheduled. A
 * leading entry stands for the typed text itself, followed by name matches from the database. It
 * then posts a call-button update and a list refresh to the UI thread. Database results are added
 * only while this task is still the controller's searchTask, so a later search supersedes it. If
 * the token view has no extra text, the list is emptied and no refresh is posted.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.DialerUtils;
import aa.com.summit.beam.viewhelper.ContactPickerTokenView;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;

/*
 * builds search contacts list 
 */
class FillContactSearchListTask2 extends DelayedTask {
	final ContactPickerController controller;
	final String searchText;
	private final boolean showAnimator;

	public FillContactSearchListTask2(ContactPickerController controller,
			String searchText, boolean showAnimator){
		this.controller = controller;
		this.searchText = searchText;
		this.showAnimator = showAnimator;
	}
	
	
	@Override
	public void doRun() {
		Log.log("ContactPickerController: FillContactSearchListTask start");
		controller.searchList.clear();
		if (searchText != null && !searchText.equals("")) {
			oblafen.contacts.model.ContactSearchEntry firstItemGoTo = new oblafen.contacts.model.ContactSearchEntry();
			firstItemGoTo.isSearchMatch = true;
			
			// The leading entry is always created but is added only for the service number
			// (highlighted), for "1" (selected), or for text that is a global phone number such as
			// "5551234".
			if(searchText.equals(DialerUtils.getServiceNumber())) {
				firstItemGoTo.isHighlighted  = true;
				firstItemGoTo.displayName = searchText;
				controller.searchList.add(firstItemGoTo);
			} else if (searchText.equals("1")) {
				firstItemGoTo.isSelected = true;
				firstItemGoTo.displayName = searchText;
				controller.searchList.add(firstItemGoTo);
			} else {
				firstItemGoTo.displayName = searchText;
				if (PhoneNumberUtils.isGlobalPhoneNumber(searchText)) {
					controller.searchList.add(firstItemGoTo);
				}
			}
			ArrayList _searchList = controller.searchContacts(searchText);
			if (_searchList != null && _searchList.size() > 0) {
				if (this != controller.searchTask){
					Log.log("ContactPickerController: FillContactSearchListTask: task not more valid");
				} else {
					controller.searchList.addAll(_searchList);
					controller.searchTask = null;
					Log.log("ContactPickerController: FillContactSearchListTask: searchList.size()=",controller.searchList.size());
				}
			} 
			
			//update UI according to search text
			if (controller.activity != null) {
				if (controller.activity.get() != null) {
					((Activity) controller.activity.get()).runOnUiThread(new SearchStateUpdateTask(this, firstItemGoTo));	
				}
			}
		}
		
		// Needs the token view reference to be set; a collected view leads to the clearing branch.
		if (controller.tokenView.get() != null && ((ContactPickerTokenView)controller.tokenView.get()).hasExtraText()) {
			controller.notifyListChanged(showAnimator);
		} else {
			controller.searchList.clear();			
		}
	}
}
