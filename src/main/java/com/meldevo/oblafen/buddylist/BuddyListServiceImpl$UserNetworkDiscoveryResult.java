/*
 * Plain holder for a user network lookup outcome: success flag, URI, mobile flag and mcc.
 */
package com.meldevo.oblafen.buddylist;

class BuddyListServiceImpl$UserNetworkDiscoveryResult {
    public boolean success;
    public String uri;
    public boolean isMobile;
    public String mcc;
}
