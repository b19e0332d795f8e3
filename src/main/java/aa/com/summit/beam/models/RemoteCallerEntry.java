package aa.com.summit.beam.models;

import oblafen.contacts.model.PhoneContact;

/**
 * Wraps a PhoneContact. Every accessor copes with a null line.
 */
public class RemoteCallerEntry {
    public PhoneContact line;
    public boolean connected;

    /**
     * Order is photoId, contactId, idUri, numberType. With no line the values are "-1", "-1", "",
     * "0".
     */
    public String[] getNumbers() {
        String[] numbers = new String[] { "-1", "-1", "", "0" };
        if (line != null) {
            numbers[0] = Integer.toString(line.photoId);
            numbers[1] = Integer.toString(line.contactId);
            numbers[2] = line.idUri;
            numbers[3] = Integer.toString(line.numberType);
        }
        return numbers;
    }

    public String getLineName() {
        return line != null ? line.uniqueUri : null;
    }

    public void setLineName(String name) {
        if (line != null) {
            line.uniqueUri = name;
        }
    }

    public String getDisplayName() {
        return line != null ? line.getPrimaryName() : "";
    }

    public String getState() {
        return line != null ? line.number : "";
    }

    public boolean isConnected() {
        return line != null ? line.customContact : false;
    }
}
