/*
 * Kind of row a Message2 represents, kept in its type field.
 */
package aa.com.summit.beam.models;

public enum MessageType2 {
    HEADER,
    MESSAGE,
    CALL,
    IMAGE,
    VIDEO,
    URL
}
