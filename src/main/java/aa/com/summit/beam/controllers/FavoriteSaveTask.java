/*
 * Writes a contact's favourite state in the background through the presenter's contactRepository.
 * Its UI-thread completion step does nothing.
 */
package aa.com.summit.beam.controllers;

import android.os.AsyncTask;

class FavoriteSaveTask extends AsyncTask<Void, Void, Void>
{
    final CardPresenter controller;
    private final boolean favorite;
    private final String name;

    @Override
    protected Void doInBackground(Void... voids)
    {
        return saveFavorite(voids);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onFavoriteSaved(result);
    }

    public FavoriteSaveTask(CardPresenter controller, String name, boolean favorite)
    {
        this.controller = controller;
        this.name = name;
        this.favorite = favorite;
    }

    protected Void saveFavorite(Void... voids)
    {
        // When marking as favourite, matchEntry is called first, but only with a non-null,
        // non-empty name. Both branches then make the same hasEntry call with the flag.
        if (favorite)
        {
            if (name != null && !name.equals(""))
                controller.contactRepository.matchEntry(controller.contact.getDetail().contactId, name, controller.contact.getDetail().isCustom);
            controller.contactRepository.hasEntry(favorite, controller.contact.getDetail().contactId, controller.contact.getDetail().isCustom);
        }
        else
        {
            controller.contactRepository.hasEntry(favorite, controller.contact.getDetail().contactId, controller.contact.getDetail().isCustom);
        }
        return null;
    }

    /**
     * Empty, so nothing on screen is refreshed when the save finishes.
     */
    protected void onFavoriteSaved(Void result)
    {
    }
}
