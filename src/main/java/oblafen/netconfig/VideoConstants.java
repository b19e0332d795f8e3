/*
 * Holds the default video size as a two-value array, width first.
 */
package oblafen.netconfig;

public class VideoConstants
{
  public static final int[] DEFAULT_RESOLUTION = {
    320,   // width
    240  //height
  };

}
