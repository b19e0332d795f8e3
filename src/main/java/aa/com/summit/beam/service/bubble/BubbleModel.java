/*
 * Serializable state of one bubble: its contact, counts, texts, avatar URL, kind and the position
 * it holds. choosePosition weighs two bubbles to decide which one gets the top. A non-null
 * avatarUrl adds 100, kind 5 adds 50 and kind 6 adds 25.
 */
package aa.com.summit.beam.service.bubble;

import aa.com.summit.beam.models.LineEntry;

import java.io.Serializable;

public class BubbleModel implements Serializable {
    private static String TAG = "FloatingBubbleModel";

    private static int AVATAR_WEIGHT = 100;
    private static int TYPE_FIVE_WEIGHT = 50;
    private static int TYPE_SIX_WEIGHT = 25;
    public boolean active;
    public int priority;
    public LineEntry contact;
    public int count;
    public String title;
    public String subtitle;
    public String avatarUrl;
    public int kind;

    public BubblePosition position;


    /** Assigns positions to this bubble and the given one; returns the bubble that ends up on top. */
    public BubbleModel choosePosition(BubblePosition position, BubbleModel bubble) {
        // With no other bubble, this one takes the offered position and is returned.
        if (bubble == null) { // first active bubble
            this.position = position;
        } else {
            int currWeight = 0, newWeight = 0;


            if (bubble.avatarUrl != null) {
                currWeight = currWeight + AVATAR_WEIGHT;
            }
            if (avatarUrl != null) {
                newWeight = newWeight + AVATAR_WEIGHT;
            }
            if (bubble.kind == 5) {
                currWeight += TYPE_FIVE_WEIGHT;
            } else if (bubble.kind == 6) {
                currWeight += TYPE_SIX_WEIGHT;
            }
            if (kind == 5) {
                newWeight += TYPE_FIVE_WEIGHT;
            } else if (kind == 6) {
                newWeight += TYPE_SIX_WEIGHT;
            }
            // Example: an existing kind 6 bubble without an avatar weighs 25, and a new kind 0
            // bubble with an avatar weighs 100, so the new one goes to TOP and the old one takes
            // the offered slot. Ties favour the existing bubble.
            if (newWeight > currWeight) { // exchange positions
                this.position = BubblePosition.TOP;
                bubble.position = position;
            } else { // leave bubble in old position, new one gets the new one
                this.position = position;
                return bubble;
            }
        }
        return this;
    }
}
