/*
 * Receives avatar download results: the saved file and etag on success, or an error code.
 */
package com.meldevo.oblafen.avatars;

public interface AvatarServiceListenerInternal {
    public abstract void onAvatarDownloaded(String uri, String avatarImageFileName, String etag);
    public abstract void onAvatarDownloadFailed(String uri, int code);
}
