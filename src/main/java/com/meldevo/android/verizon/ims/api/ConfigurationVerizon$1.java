/*
 * Declares an empty package-private class with no members at all.
 */
package com.meldevo.android.verizon.ims.api;

class ConfigurationVerizon$1 {}
