/*
 * Marker type with no methods, which RtmpConnection.publish and MediaService accept or return.
 */
package oblafen.media;

public interface VideoCapture {

}
