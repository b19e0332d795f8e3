/*
 * Handles taps in a quick response settings row for delete, save, edit and add. It changes the row
 * item at its position and the adapter's editingPosition and editedPosition indices. It persists
 * changes through adapter.settingsStore and shows or hides the keyboard through
 * KeyboardController. Each handled branch ends with notifyDataSetChanged so the list redraws. The
 * add tag sets isNew before entering edit mode, and delete and save then branch on that flag. A
 * tap matching no button id and neither tag only logs.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.models.QuickResponseSettingsRowItem;

import android.text.TextUtils;
import android.view.View;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

class QuickResponseClickListener implements View.OnClickListener
{
	/**
	 * Index into adapter.getRows(), fixed at construction. It must still be valid when the tap
	 * arrives.
	 */
	private int position = -1;

	QuickResponseSettingsAdapter adapter = null;
	private QuickResponseViewHolder holder = null;

	public QuickResponseClickListener(QuickResponseSettingsAdapter adapterParam, QuickResponseViewHolder viewHolder, int position)
	{
		this.adapter = adapterParam;
		holder = viewHolder;
		this.position = position;
	}

	private void enterEditMode(QuickResponseSettingsRowItem historyRowItem)
	{
		adapter.setEditable(holder.editableText, true);
		historyRowItem.mode = "EDIT_MODE";

		// The index of a row that was already being edited moves to editedPosition before this row
		// becomes editingPosition.
		if (adapter.editingPosition > -1)
		{
			adapter.editedPosition = adapter.editingPosition;
		}
		adapter.editingPosition = position;
		KeyboardController.getInstance().setFocusView(holder.editableText);

		// show keyboard only if it is not already visible
		if (!KeyboardController.getInstance().isKeyboardVisible())
		{
			KeyboardController.getInstance()
			        .showKeyboard(adapter.activity, holder.editableText);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view)
	{

		int id = view.getId();
		Object tag = view.getTag();

		QuickResponseSettingsRowItem historyRowItem = (QuickResponseSettingsRowItem) adapter.getRows().get(position);

		Log.log(QuickResponseSettingsAdapter.TAG, ": onClick: position=", position, ", quickResponseSettingsRowItem=",
		        historyRowItem);

		if (id == R.id.delete_button)
		{
			historyRowItem.mode = "VIEW_MODE";

			// process delete column action
			if (historyRowItem.isNew)
			{
				historyRowItem.text = adapter.activity.getString(R.string.settings_quick_response_new);
				historyRowItem.isNew = false;
			}
			else
			{
				// The row leaves the list only when the store reports at least one deleted record.
				// Otherwise it stays.
				if (adapter.settingsStore.deleteResponse(historyRowItem.id) > 0)
				{
					adapter.getRows().remove(position);
				}
			}

			// Both indices return to -1, meaning no row is being edited.
			adapter.editingPosition = -1;
			adapter.editedPosition = -1;
			View edittingView = KeyboardController.getInstance().getFocusView();
			if (edittingView != null)
			{
				KeyboardController.getInstance().hideKeyboard(adapter.activity, edittingView);
			}
			adapter.setEditable(holder.editableText, false);

			adapter.notifyDataSetChanged();
		}
		else if (id == R.id.update_button)
		{
			historyRowItem.mode = "VIEW_MODE";
			// process save (update) column action
			if (historyRowItem.isNew)
			{
				historyRowItem.action = "edit";
				String updateText = holder.editableText.getText().toString();
				if (!TextUtils.isEmpty(updateText))
				{
					historyRowItem.text = updateText;

					long insertId = adapter.settingsStore.insertResponse(historyRowItem);
					boolean isInserted = insertId > -1 ? true : false;
					if (isInserted)
					{
						historyRowItem.id = (int) insertId;
						adapter.addNewRow();
					}
					else
					{
						historyRowItem.action = "add";
						historyRowItem.text = adapter.activity.getString(R.string.settings_quick_response_new);
					}
				}
				else
				{
					historyRowItem.action = "add";
					historyRowItem.text = adapter.activity.getString(R.string.settings_quick_response_new);
				}
				historyRowItem.isNew = false;
			}
			else
			{
				// The text is changed in place first and restored if the update reports no
				// affected records.
				String origText = historyRowItem.text;
				historyRowItem.text = holder.editableText.getText().toString();
				boolean updateSuccess = adapter.settingsStore.updateResponse(historyRowItem) > 0;
				if (!updateSuccess)
				{
					historyRowItem.text = origText;
				}
			}
			adapter.editingPosition = -1;
			adapter.editedPosition = -1;
			adapter.setEditable(holder.editableText, false);
			View edittingView = KeyboardController.getInstance().getFocusView();
			if (edittingView != null)
			{
				KeyboardController.getInstance().hideKeyboard(adapter.activity, edittingView);
			}
			adapter.notifyDataSetChanged();
		}
		else if (tag != null && tag.equals("edit"))
		{
			enterEditMode(historyRowItem);
		}
		else if (tag != null && tag.equals("add"))
		{
			historyRowItem.isNew = true;
			enterEditMode(historyRowItem);
		}
	}
}
