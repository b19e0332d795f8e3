/*
 * Replacement for the link-preview callback type of the link-preview library the app uses (not
 * served here), under the obfuscated name the app uses. The app's implementation adds no methods,
 * so it declares none.
 */
package com.d.a.a.a;

public interface a_2 {
}
