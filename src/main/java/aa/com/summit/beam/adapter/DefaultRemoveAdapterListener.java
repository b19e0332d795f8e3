/*
 * Forwards a single-field row's remove click to the edit controller with that row's position.
 */
package aa.com.summit.beam.adapter;

class DefaultRemoveAdapterListener implements DefaultRemoveListener {

    final ContactEditAdapter adapter;

    DefaultRemoveAdapterListener(ContactEditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onRemoveDefault(int position) {
        adapter.contactListener.removeItem(position);
    }
}
