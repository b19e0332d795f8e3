/*
 * Subclass of the maps library's OverlayItem that adds no members of its own.
 */
package com.meldevo.portal.android.views;

import com.google.android.maps.OverlayItem;

public class AvatarOverlayItem extends OverlayItem {

}
