/*
 * Buddy for a URI with no known contact. When the base class has no display name, one is built by
 * IdentityUtils from the URI and unknownContactName.
 */
package com.meldevo.oblafen.buddylist;

import com.meldevo.utils.IdentityUtils;

import oblafen.buddylist.Buddy;

public class UnknownBuddy extends Buddy {

    public UnknownBuddy(String uri) {
        super(uri);
        this.uri = uri;
    }

    @Override
    public String getDisplayName() {
        String rv = super.getDisplayName();
        if (rv == null) {
            rv = IdentityUtils.toDisplayName(getUri(), unknownContactName);
        }
        return rv;
    }
}
