/*
 * Contract for a collection of Buddy objects, with lookup by uid.
 */
package oblafen.buddylist;

public interface BuddyList {
    Buddy getBuddy(String uid);
    void addBuddy(Buddy buddy);
    void removeBuddy(Buddy buddy);
    Buddy[] getBuddies();
    int size();
}
