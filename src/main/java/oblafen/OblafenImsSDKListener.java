package oblafen;

public interface OblafenImsSDKListener {
   /**
    * Receives the OblafenImsSDK instance after binding; bindToService registers this listener.
    */
   void onOblafenImsSDKConnected(OblafenImsSDK sdk);

   void onOblafenImsSDKDisconnected();

   void onOblafenServiceFailure(int faultId, int errorCode, String info);

   void onOblafenServiceStateChanged(int state);

   void onOblafenShutdown();
}
