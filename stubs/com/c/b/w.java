/*
 * Replacement for the image loader the app uses for link-preview pictures (its library is not
 * served here), under the obfuscated names the app uses: w.a(view).b(animation).b(url) downloads
 * the picture off the main thread and shows it in the view with the animation; a later request
 * for the same view wins.
 */
package com.c.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class w {

    private static final String TAG = "ImageLoader";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, w> LATEST = new WeakHashMap<ImageView, w>();

    private final ImageView view;
    private Animation animation;

    private w(ImageView view) {
        this.view = view;
    }

    public static w a(ImageView view) {
        return new w(view);
    }

    /** Animation started when the picture is shown. */
    public w b(Animation animation) {
        this.animation = animation;
        return this;
    }

    /** Loads the picture at this URL into the view. */
    public void b(final String url) {
        synchronized (LATEST) {
            LATEST.put(view, this);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LATEST) {
                            if (LATEST.get(view) != w.this) {
                                return;
                            }
                            LATEST.remove(view);
                        }
                        view.setImageBitmap(bitmap);
                        if (animation != null) {
                            view.startAnimation(animation);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
