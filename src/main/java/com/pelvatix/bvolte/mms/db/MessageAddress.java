package com.pelvatix.bvolte.mms.db;

/**
 * An address (phone number or e-mail) of a message's sender or recipient.
 */
public class MessageAddress {
    private String addr;

    public MessageAddress(String addr) {
        this.addr = addr;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * Returns the raw address, so toString() callers such as getAddressIds see it unchanged.
     */
    @Override
    public String toString() {
        return addr;
    }
}
