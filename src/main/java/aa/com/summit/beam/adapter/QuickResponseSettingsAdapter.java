/*
 * Lists saved quick responses from QuickResponseDb in a RecyclerView, followed by one extra row
 * for adding a new response. Rows are QuickResponseSettingsRowItem objects read once in the
 * constructor. Each bind picks the icon from the row's action string and wires a
 * QuickResponseClickListener to the icon, delete and update buttons. A row's mode string switches
 * it between EDIT_MODE, with editable text and visible buttons, and view mode. The row at
 * editedPosition is forced back to VIEW_MODE when rebound.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.models.QuickResponseSettingsRowItem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.messaging.QuickResponseDb;

public class QuickResponseSettingsAdapter extends com.daimajia.swipe.a.a_2 {
    private final LayoutInflater inflater;
    QuickResponseDb settingsStore;

    static final Object TAG = "QuickResponseSettingsAdapter";
    private ArrayList rows;

    final Activity activity;
    /**
     * Both start at -1, meaning no row; bindRow reads only editedPosition.
     */
    int editingPosition, editedPosition;

    public QuickResponseSettingsAdapter(Activity activity_) {
        activity = activity_;
        inflater = LayoutInflater.from(activity_);
        editingPosition = -1;
        editedPosition = -1;
        settingsStore = QuickResponseDb.getInstance(activity_);
        // getItemCount dereferences rows without a null check, so the rows are loaded before the
        // adapter can be used.
        loadRows();

    }

    private void loadRows() {
        // Whatever list the store returns is used directly, and the add row is appended to that
        // same list object.
        rows = settingsStore.getAllResponses();
        // The add row is always last; with no saved responses, the list holds only this row.
        addNewRow();
    }
    public QuickResponseViewHolder createRowViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.aa_settings_quick_response_row_item, parent, false);
        return new QuickResponseViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((QuickResponseViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowViewHolder(viewGroup, i);
    }

    public void bindRow(QuickResponseViewHolder holder, int position) {
        // A position outside the rows returns without touching the holder.
        if (getRows() == null || position >=  getRows().size())
            return;

        QuickResponseSettingsRowItem data = (QuickResponseSettingsRowItem)  getRows().get(position);
       // Icon and click wiring run only for rows that have an action. "edit" shows the edit icon
       // and "add" the attach icon; any other value leaves the image as it was but still sets the
       // tag.
       if(data.action != null ) {
           String modeS = data.action;

           if (modeS.equals("edit")) {
               holder.settingImage.setImageResource(R.drawable.aa_icon_menu_edit);
           } else if (modeS.equals("add")) {
               holder.settingImage.setImageResource(R.drawable.aa_icon_message_action_attach);
           }
           // The action string is stored on the view so it can be read back from it later.
           holder.settingImage.setTag(modeS);

           // A new listener is made per bind, capturing this holder and the position at bind time.
           QuickResponseClickListener oc = new QuickResponseClickListener(this, holder, position);
           holder.settingImage.setOnClickListener(oc);
           holder.deleteButton.setOnClickListener(oc);
           holder.updateButton.setOnClickListener(oc);
           holder.settingImage.setVisibility(View.VISIBLE);
       }
        holder.editableText.setText(data.text);
        // Example: with editedPosition 2, rebinding row 2 sets it to VIEW_MODE and clears isNew,
        // so a later bind no longer empties its text.
        if (editedPosition > - 1 && position == editedPosition) {
            data.mode = "VIEW_MODE";
            if (data.isNew) {
                data.isNew = false;
            }
        }
        // Runs after the text is set, so a new row in EDIT_MODE gets its placeholder text cleared.
        applyMode(holder, data);
    }
    @Override
    public int b(int position) {
      return 0;
    }
    @Override
    public long getItemId(int position) {
        // Reads the row's id field; createRow sets no id on the appended add row.
        return ((QuickResponseSettingsRowItem)  getRows().get(position)).id;
    }

    @Override
    public int getItemCount() {
        return  getRows().size();
    }
    private void applyMode(QuickResponseViewHolder holder, QuickResponseSettingsRowItem item) {
        // mode must be non-null here; any value other than "EDIT_MODE" is treated as view mode.
        if (item.mode.equals("EDIT_MODE")) {
            holder.settingImage.setVisibility(View.INVISIBLE);
            holder.editableButtonsLayout.setVisibility(View.VISIBLE);
            setEditable(holder.editableText, true);
            holder.editableText.requestFocus();
            if (item.isNew) {
                // A new row starts empty in edit mode. The cursor is then placed at the end of
                // whatever text remains.
                holder.editableText.setText("");
            }
            holder.editableText.setSelection(holder.editableText.getText().length());
        } else {
            holder.settingImage.setVisibility(View.VISIBLE);
            holder.editableButtonsLayout.setVisibility(View.INVISIBLE);
            setEditable(holder.editableText, false);
        }
    }

   final void addNewRow() {
        QuickResponseSettingsRowItem newRowData = createRow(this.activity.getString(R.string.settings_quick_response_new));
        newRowData.action = "add";
        this.getRows().add(newRowData);
    }

    public ArrayList getRows() {
        return this.rows;
    }

    void setEditable(EditText editText, boolean editable) {

        // All four flags are toggled together, so a view-mode row can be neither edited, clicked,
        // long-clicked nor selected.
        editText.setEnabled(editable);
        editText.setClickable(editable);
        editText.setLongClickable(editable);
        editText.setTextIsSelectable(editable);
    }

    /**
     * Only the text is set; action, mode, id and isNew keep the defaults of
     * QuickResponseSettingsRowItem.
     */
    private QuickResponseSettingsRowItem createRow(String decription)
    {
        QuickResponseSettingsRowItem newRowData = new QuickResponseSettingsRowItem();
        newRowData.text = decription;
        return newRowData;
    }
}
