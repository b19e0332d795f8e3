/*
 * Deferred media load for ViewerFragment, reading the URI under the same key ViewerFragment
 * writes: mode 0 shows it as an image, mode 1 as a video from position 0; other modes load
 * nothing.
 */
package com.meldevo.beam.views;

import android.net.Uri;
import android.os.Bundle;

import com.meldevo.utils.DelayedTask;

class LoadMediaRunnable extends DelayedTask {
    final ViewerFragment f;
    final Bundle arguments;

    LoadMediaRunnable(ViewerFragment f, Bundle arguments) {
        this.f = f;
        this.arguments = arguments;
    }

    @Override
    public void doRun() {
        if (f.mode == 0) {
            f.presenter.setImage(f.imageView, f.progressBar, (Uri) arguments.getParcelable("BUNDLE_EXTRA_URI"));
        } else if (f.mode == 1) {
            f.presenter.setVideo(f.videoView, f.progressBar, f.playButton, (Uri) arguments.getParcelable("BUNDLE_EXTRA_URI"), 0);
        }
    }
}
