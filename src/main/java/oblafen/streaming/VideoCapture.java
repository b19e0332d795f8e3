package oblafen.streaming;

/**
 * Has no methods; it is passed as the source to RtmpConnection.publish.
 */
public interface VideoCapture {

}
