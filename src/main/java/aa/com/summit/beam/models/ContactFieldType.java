/*
 * Kinds of contact field, from direct and main lines through home.
 */
package aa.com.summit.beam.models;

public enum ContactFieldType {
    DIRECT_LINE,
    MAIN_LINE,

    MOBILE,

    EMAIL,

    WEBSITE,

    ADDRESS,

    EVENT,

    FAX,

    HOME,
}
