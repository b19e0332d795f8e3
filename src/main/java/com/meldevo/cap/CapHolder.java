/*
 * Declares an empty package-private class with no members.
 */
package com.meldevo.cap;

class CapHolder {
}
