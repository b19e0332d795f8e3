/*
 * Declares an empty package-private class with no fields or methods.
 */
package aa.com.summit.beam.adapter;

class EmptyMessageContent
{

}
