package aa.com.summit.beam.utils;

/**
 * Helper held by a URL message row for its link preview.
 */
public class LinkPreviewHelper {
}
