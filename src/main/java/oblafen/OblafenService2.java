package oblafen;

/**
 * Pluggable service. onInit hands over the client and may fail with OblafenException.
 */
public interface OblafenService2 {
   void onConnectionStateChanged(int state);

   void onInit(OblafenClient client) throws OblafenException;

   void onProvisioned();

   String getName();

   void onSignIn();

   void onSignOut();

   void terminate();
}
