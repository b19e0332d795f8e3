/*
 * Empty package-private class with no fields or methods.
 */
package aa.com.summit.beam.adapter;

class ContactPlaceholder {
}
