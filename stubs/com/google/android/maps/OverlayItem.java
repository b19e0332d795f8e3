/*
 * Plain stand-in for OverlayItem of the old Google Maps add-on for Android (com.google.android.maps),
 * a map renderer not rebuilt here.
 */
package com.google.android.maps;

public class OverlayItem {
}
