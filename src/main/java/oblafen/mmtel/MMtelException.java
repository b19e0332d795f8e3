/*
 * Checked exception for this package with no added fields or constructors.
 */
package oblafen.mmtel;

public class MMtelException extends Exception {

}
