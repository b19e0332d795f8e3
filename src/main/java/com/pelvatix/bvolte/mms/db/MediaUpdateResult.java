/*
 * Immutable holder pairing a content id with the part URI it had before an update and the part URI
 * it has after; toString prints all three.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

class MediaUpdateResult {
  final String contentId;

  final Uri oldPartUri;

  final Uri newPartUri;

  MediaUpdateResult(String contentId, Uri oldPartUri, Uri newPartUri) {
    this.contentId = contentId;
    this.oldPartUri = oldPartUri;
    this.newPartUri = newPartUri;
  }

  @Override
  public String toString() {
    return "{ contentId = " + contentId + ", oldPartUri = " + oldPartUri + ", newPartUri = " +
        newPartUri + "}";
  }
}
