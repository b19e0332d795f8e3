/*
 * Receives phone orientation changes, in degrees, for a media output.
 */
package oblafen.media;

public interface MediaOutput {

   void onPhoneOrientationChanged(int degrees);

}
