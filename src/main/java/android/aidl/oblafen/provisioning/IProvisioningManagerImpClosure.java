/*
 * Declares an empty package-private class with no fields or methods.
 */
package android.aidl.oblafen.provisioning;

class IProvisioningManagerImpClosure
{
}
