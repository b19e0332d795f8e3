/*
 * Forwards a phone or event row's remove click to the edit controller by position.
 */
package aa.com.summit.beam.adapter;

class PhoneRemoveAdapterListener implements PhoneRemoveListener {

    final ContactEditAdapter adapter;

    PhoneRemoveAdapterListener(ContactEditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onRemovePhone(int position) {
        adapter.contactListener.removeItem(position);
    }
}
