/*
 * Age buckets for messages; Message2 keeps one in its dateGroup field.
 */
package aa.com.summit.beam.models;

public enum DateGroup {
    TODAY,
    YESTERDAY,
    THIS_WEEK,
    OLDER
}
