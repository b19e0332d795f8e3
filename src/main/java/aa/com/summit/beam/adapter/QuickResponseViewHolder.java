package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelvatix.v4b.R;

/**
 * Looks up the views of one quick response row once, in its constructor: the setting image, the
 * editable text, the edit-buttons layout, and the update and delete buttons. Binding the row needs
 * no further findViewById calls.
 */
public class QuickResponseViewHolder extends RecyclerView.ViewHolder
{

	public EditText editableText;
	public View editableButtonsLayout;
	public ImageButton updateButton;
	
	public ImageButton deleteButton;
	
	public ImageButton settingImage;

	public QuickResponseViewHolder(View row)
	{
		super(row);
		settingImage = (ImageButton) row.findViewById(R.id.setting_image);
		editableText = (EditText) row.findViewById(R.id.editable_text);
		editableButtonsLayout = row
		        .findViewById(R.id.editable_buttons_layout);
		updateButton = (ImageButton) row.findViewById(R.id.update_button);
		deleteButton = (ImageButton) row.findViewById(R.id.delete_button);
	}
}
