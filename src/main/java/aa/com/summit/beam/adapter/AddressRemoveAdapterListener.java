/*
 * Forwards an address row's remove click to the edit controller, which removes the item at that
 * position.
 */
package aa.com.summit.beam.adapter;

class AddressRemoveAdapterListener implements AddressRemoveListener {

    final ContactEditAdapter adapter;

    AddressRemoveAdapterListener(ContactEditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onRemoveAddress(int position) {
        adapter.contactListener.removeItem(position);
    }
}
