/*
 * Declares an empty public class with no fields or methods.
 */
package com.meldevo.portal.android.views;

public class AvatarCache$LocationCache {}
