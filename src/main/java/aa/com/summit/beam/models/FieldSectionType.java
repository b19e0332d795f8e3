/*
 * Sections of the contact edit list; BaseItem.sectionType holds one per row.
 */
package aa.com.summit.beam.models;

public enum FieldSectionType {
    ROOT_SECTION,
    HEADER,
    PHONE,
    EMAIL,
    WEBSITE,
    ADDRESS,
    EVENT,
}
