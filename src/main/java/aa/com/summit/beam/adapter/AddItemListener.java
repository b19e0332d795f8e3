/*
 * Forwards a header's add click to the edit controller with that row's position and its
 * ContactHeader item.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.models.ContactHeader;

class AddItemListener implements AddClickListener {

    final ContactEditAdapter adapter;

    AddItemListener(ContactEditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAddClicked(int position) {
        adapter.contactListener.onHeaderSelected(position, (ContactHeader)adapter.items.get(position));
    }
}
