/*
 * Deferred task that, when run, decodes the avatar file at the stored local path into a bitmap and
 * reads its width and height. While the width is negative it polls the size again, stopping at a
 * fixed deadline. The task ends there, and the stored buddy URI and service reference are not read
 * in doRun.
 */
package com.meldevo.oblafen.avatars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class AvatarServiceImpl$DeferredAvatarLoader extends DelayedTask {

    private final String buddyUri;

    final AvatarServiceImpl avatarService;
    private final String pathLocalAvatar;

    AvatarServiceImpl$DeferredAvatarLoader(AvatarServiceImpl avatarService, String buddyUri, String pathLocalAvatar) {
        this.avatarService = avatarService;
        this.buddyUri = buddyUri;
        this.pathLocalAvatar = pathLocalAvatar;
    }

    public void doRun() {
        Log.log("DeferredAvatarLoader: pathLocalAvatar=", pathLocalAvatar);
        // A null or empty path skips all work, so the task ends without touching the file.
        if (pathLocalAvatar != null && !"".equals(pathLocalAvatar)) {
            int width;
            int height;
            Bitmap avatar;
            avatar = BitmapFactory.decodeFile(pathLocalAvatar);
            // decodeFile returns null for a missing or undecodable file, and the task then stops
            // at once.
            if (avatar == null) return;
            width = avatar.getWidth();
            height = avatar.getHeight();

            long startTime = System.currentTimeMillis();
            // The deadline is 50 ms times 30 polls, so 1500 ms after start, which allows at most
            // about 30 sleeps of 50 ms.
            long endTime = startTime + 50*30;
            while (width < 0 && System.currentTimeMillis() < endTime) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                width = avatar.getWidth();
                height = avatar.getHeight();
            }
            if (width < 0 || height < 0) {
                return;
            }
        }
    }
}
