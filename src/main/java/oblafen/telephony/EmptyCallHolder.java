/*
 * Package-private class that declares no fields or methods.
 */
package oblafen.telephony;

class EmptyCallHolder
{
}
