/*
 * Bubble slots; TOP gets the larger size, the sides the smaller.
 */
package aa.com.summit.beam.service.bubble;

public enum BubblePosition {
    TOP,
    RIGHT,
    LEFT
}
