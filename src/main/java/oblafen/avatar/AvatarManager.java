package oblafen.avatar;

import oblafen.OblafenException;
import oblafen.OblafenService2;

/**
 * Service that stores, fetches and posts the user's avatar.
 */
public interface AvatarManager extends OblafenService2 {
    void setAvatar(String uri, String etag, boolean shared);
    void removeAvatar();
    String getAvatarPath(String uri);
    byte[] getAvatarDataFromUrl(String uri);

    /**
     * Posts a new avatar photo.
     * @param imageData data of the image to post
     * @throws OblafenException if posting the picture fails
     */
    void postAvatarPhoto(byte[] imageData) throws OblafenException;
}
