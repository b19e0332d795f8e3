/*
 * Writes a spinner choice from a phone or event row straight into the model at that position,
 * setting its label text and type code, without going through the edit controller.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.models.BaseItem;
import aa.com.summit.beam.models.ContactEvent;
import aa.com.summit.beam.models.ContactPhone;
import aa.com.summit.beam.models.FieldSectionType;
import aa.com.summit.beam.models.LabelOption;

class LabelChangeAdapterListener implements LabelChangeListener {

    final ContactEditAdapter adapter;

    LabelChangeAdapterListener(ContactEditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLabelChanged(int position, LabelOption option) {

        BaseItem model = (BaseItem) adapter.items.get(position);

        // Items of any other section type are left unchanged.
        if(model.sectionType == FieldSectionType.PHONE) {
            ((ContactPhone) model).typeLabel = option.label;
            ((ContactPhone) model).typeCode = option.type;
        } else if(model.sectionType == FieldSectionType.EVENT){
            ((ContactEvent)model).label = option.label;
            ((ContactEvent)model).typeCode = option.type;
        }

    }
}
