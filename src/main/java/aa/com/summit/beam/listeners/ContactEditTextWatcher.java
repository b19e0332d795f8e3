package aa.com.summit.beam.listeners;

import aa.com.summit.beam.models.AddressItem;
import aa.com.summit.beam.models.BaseItem;
import aa.com.summit.beam.models.CallInfo2;
import aa.com.summit.beam.models.ContactEmail;
import aa.com.summit.beam.models.ContactEvent;
import aa.com.summit.beam.models.ContactPhone;
import aa.com.summit.beam.models.ContactWebsite;
import aa.com.summit.beam.models.FieldSectionType;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelvatix.v4b.R;

import java.util.Calendar;

/**
 * Mirrors one EditText into the field of the current model chosen by section type and view id, and
 * formats event dates as yyyy-mm-dd.
 */
public class ContactEditTextWatcher implements TextWatcher {
	private final Typeface filledTypeface;
	private final Typeface emptyTypeface;
	private final EditText editText;
	private BaseItem model;
	private boolean suppressNext;
	private String lastText = "";
	private String datePattern = "yyyymmdd";
	private Calendar calendar = Calendar.getInstance();
	
	public ContactEditTextWatcher(EditText editText, Typeface filledTypeface, Typeface emptyTypeface){
		this.filledTypeface = filledTypeface;
		this.emptyTypeface = emptyTypeface;
		this.editText = editText;
				
		
	}
	
	/**
	 * Clearing lastText makes the next date edit reformat even if it matches the old model's text.
	 */
	public void setModel(BaseItem model){
		this.model = model;
		lastText = "";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			//empty method - stub implementation required for TextWatcher interface
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//change the typeface based on the requirement for a hint-like font when not enabled
		if(s.length() > 0 && editText.getTypeface() != filledTypeface){
			editText.setTypeface(filledTypeface);
		}else if(s.length() == 0 && editText.getTypeface() != emptyTypeface){
			editText.setTypeface(emptyTypeface);
		}
		
		//format dates appropriately
		if(model.sectionType == FieldSectionType.EVENT){
			formatDate(s);
		}
		
		dispatchToModel(s.toString());
	}
	
	/**
	 * setText below triggers onTextChanged again; the lastText check stops that echo from
	 * reformatting forever.
	 */
	private void formatDate(CharSequence s){
		
		
		//only reformat when the text differs from the last formatted date
		if(!s.toString().equals(lastText)){
			//handle formatting and selection
			String clean = s.toString().replaceAll("[^\\d.]", "");
			String cleanC = lastText.replaceAll("[^\\d.]", "");

			int cl = clean.length();
			// Cursor position counts the two dashes once their digit groups begin, e.g. 5 digits
			// gives sel 6, 6 digits gives 7.
			int sel = cl;
			for (int i = 4; i <= cl && i < 8; i += 2) {
			    sel++;
			}
			//Fix for pressing delete next to a dash
			if (clean.equals(cleanC)) sel--;

			// Short input is padded with the pattern letters, e.g. "2012" becomes "2012mmdd".
			if (clean.length() < 8){
			    clean = clean + datePattern.substring(clean.length());
			}else{
			    //This part makes sure that when we finish entering numbers
			    //the date is correct, fixing it otherwise
			    int year  = Integer.parseInt(clean.substring(0,4));
			    int mon   = Integer.parseInt(clean.substring(4,6));
			    int day   = Integer.parseInt(clean.substring(6,8));

			    // Months above 12 are clamped to 12; day is then clamped to that month's length.
			    mon = mon > 12 ? 12 : mon;
			    calendar.set(Calendar.DAY_OF_MONTH, 1);
			    calendar.set(Calendar.MONTH, mon-1);
			    calendar.set(Calendar.YEAR, year);
			    // ^ first set year for the line below to work correctly
			    //with leap years - otherwise, date e.g. 29/02/2012
			    //would be automatically corrected to 28/02/2012

			    day = (day > calendar.getActualMaximum(Calendar.DATE)) ? calendar.getActualMaximum(Calendar.DATE):day;
			    clean = String.format("%04d%02d%02d",year, mon, day);
			}
			
			// Only the first 8 characters are kept; extra digits are dropped.
			clean = String.format("%s-%s-%s", clean.substring(0, 4), clean.substring(4, 6), clean.substring(6, 8));	
			sel = sel < 0 ? 0 : sel;
			lastText = clean;
			editText.setText(lastText);
			editText.setSelection(sel < lastText.length() ? sel : lastText.length());
		}
			
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	private void dispatchToModel(String newValue){
		if(model != null){
			switch(model.sectionType){
			case ROOT_SECTION:
				updateNameField(newValue);
				break;
			case ADDRESS:
				updateAddressField(newValue);
				break;
			case PHONE:
				updatePhoneField(newValue);
				break;
			case WEBSITE:
				updateWebsiteField(newValue);
				break;
			case EMAIL:
				updateEmailField(newValue);
				break;
			case EVENT:
				// Event fields store the formatted date, not the raw keystrokes.
				updateEventField(lastText);//use localized date - newValue is raw user input
				break;
			}
		}
	}	
	
	
	private void updateNameField(String newValue){
		switch(editText.getId()){
		case R.id.contact_edit_name_prefix:
			((CallInfo2) model).namePrefix = newValue;
			break;
		case R.id.contact_edit_full_name:
			//if we're supressing the view updates - no need for parsing
			{
				CallInfo2 contact = ((CallInfo2) model);
				contact.fullName = newValue;
				// A suppressed change stores fullName as-is and keeps the existing name parts,
				// e.g. when fullName was set from those parts.
				if(suppressNext)suppressNext = false;
				else {
					//reset disposables - replaced by results from either next null test, or parser
					contact.namePrefix = null;
					contact.firstName = null;
					contact.middleName = null;
					contact.lastName = null;
					contact.nameSuffix = null;
					// Only a comma after the first character splits a suffix; a leading comma
					// stays in the name.
					int suffixLocation = contact.fullName.indexOf(",");
					
					//temp string for splitting out
					String fragment = contact.fullName;
					//suffix can be split out before name components
					if(suffixLocation > 0){
						contact.nameSuffix = fragment.substring(suffixLocation+1).trim();
						fragment = fragment.substring(0, suffixLocation);
					}
					
					// Runs of spaces collapse first so split yields no empty parts, e.g. "A  B"
					// gives two parts.
					final String[] parts = fragment.replaceAll(" +", " ").split(" "); 
					if(parts.length == 1)contact.firstName = parts[0];
					else if(parts.length == 2){
						contact.firstName = parts[0];
						contact.lastName = parts[1];
					}else if(parts.length == 3){
						contact.firstName = parts[0];
						contact.middleName = parts[1];
						contact.lastName = parts[2];
					}else if(parts.length > 0){
						//join all of the second-to-the-last chunks by whitespace, then strip the last trailing space
						StringBuilder firstNameBuilder = new StringBuilder();
						for(int i = 0; i < parts.length - 2; i++){
							firstNameBuilder.append(parts[i] + " ");
						}
						//cheap-trim to remove trailing space
						if(firstNameBuilder.length() > 0){
							firstNameBuilder.replace(firstNameBuilder.length() - 1, firstNameBuilder.length(), "");
						}
						contact.firstName = firstNameBuilder.toString();
						contact.middleName = parts[parts.length - 2];
						contact.lastName = parts[parts.length - 1];						
					}

				}
			}
			break;
		case R.id.contact_edit_first_name:
			((CallInfo2) model).firstName = newValue;
			break;
		case R.id.contact_edit_middle_name:
			((CallInfo2) model).middleName = newValue;
			break;
		case R.id.contact_edit_last_name:
			((CallInfo2) model).lastName = newValue;
			break;
		case R.id.contact_edit_name_suffix:
			((CallInfo2) model).nameSuffix = newValue;
			break;
		case R.id.contact_edit_company:
			((CallInfo2) model).company = newValue;
			break;
		case R.id.contact_edit_position:
			((CallInfo2) model).position = newValue;
			break;
		}		
	}
	private void updateAddressField(String newValue){
		switch(editText.getId()){
		case R.id.contact_edit_address_1_edit_text:
			((AddressItem) model).street = newValue;
			break;
		case R.id.contact_edit_address_2_edit_text:
			((AddressItem) model).address2 = newValue;
			break;
		case R.id.contact_edit_city_edit_text:
			((AddressItem) model).city = newValue;
			break;
		case R.id.contact_edit_state_edit_text:
			((AddressItem) model).region = newValue;
			break;
		case R.id.contact_edit_zip_code_edit_text:
			((AddressItem) model).postalCode = newValue;
			break;
		}		
	}
	private void updatePhoneField(String newValue){
		((ContactPhone) model).number = newValue;
	}
	private void updateWebsiteField(String newValue){
		((ContactWebsite) model).url = newValue;
	}
	private void updateEmailField(String newValue){
		((ContactEmail) model).address = newValue;
	}
	private void updateEventField(String newValue){
		((ContactEvent) model).date = newValue;
	}
	
	public void setSuppressNext(boolean suppress){
		suppressNext = suppress;
	}

	
	

}
