/*
 * Declares an empty package-private class with no members or uses.
 */
package android.aidl.oblafen.buddylist;

class IBuddyListServiceImplClosure {}
