/*
 * Full-screen viewer for one image or video given by a URI. getImageBundle or getVideoBundle
 * builds the arguments (mode 0 or 1 plus the URI) for newInstance; onCreateView binds views,
 * creates a ViewerController with this fragment as callback, then restores state. A fresh start
 * defers loading to LoadMediaRunnable, which reads the package-visible view fields and presenter;
 * a recreation reuses the bitmap or video position stored by onSaveInstanceState. Close hides the
 * fragment through the home fragments controller, and play starts the video.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.ViewerController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.TouchImageView;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class ViewerFragment extends Fragment implements View.OnClickListener{

    private final static String BUNDLE_EXTRA_MODE="BUNDLE_EXTRA_MODE";
    private final static String BUNDLE_EXTRA_URI="BUNDLE_EXTRA_URI";
    private final static String EXTRA_SAVED_INSTANCE_IMAGE_BITMAP="EXTRA_SAVED_INSTANCE_IMAGE_BITMAP";
    private final static String EXTRA_SAVED_INSTANCE_VIDEO_POSITION="EXTRA_SAVED_INSTANCE_VIDEO_POSITION";

    /**
     * The package-visible fields below are read by LoadMediaRunnable when the deferred load runs.
     */
    ViewerController presenter;
    TouchImageView imageView;
    VideoView videoView;
    private ImageView closeButton;
    ImageView playButton;
    ProgressBar progressBar;
    /**
     * 0 for image, 1 for video, read from the arguments in restoreState.
     */
    int mode;

    public static Bundle getImageBundle(Uri uri){
        Bundle bundle=new Bundle();
        bundle.putInt(BUNDLE_EXTRA_MODE, 0);
        bundle.putParcelable(BUNDLE_EXTRA_URI, uri);
        Log.log("ViewerFragment", ": getImageBundle: bundle=",bundle);
        return bundle;
    }

    public static Bundle getVideoBundle(Uri uri){
        Bundle bundle=new Bundle();
        bundle.putInt(BUNDLE_EXTRA_MODE, 1);
        bundle.putParcelable(BUNDLE_EXTRA_URI, uri);
        Log.log("ViewerFragment", ": getVideoBundle: bundle=",bundle);
        return bundle;
    }

    public static ViewerFragment newInstance(Bundle bundle){
        ViewerFragment fragment=new ViewerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("ViewerFragment", " : onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("ViewerFragment", " : onCreateView");
        View view= inflater.inflate(R.layout.aa_viewer_fragment, container,false);
        Bundle arguments=getArguments();
        // bindViews and initPresenter must run before restoreState, which uses both the views and
        // the presenter.
        bindViews(view);
        initPresenter();
        restoreState(arguments, savedInstanceState);
        return view;
    }

    private void bindViews(View view) {

        imageView=(TouchImageView)view.findViewById(R.id.viewer_image_view);
        videoView=(VideoView)view.findViewById(R.id.viewer_video_view);
        closeButton=(ImageView)view.findViewById(R.id.viewer_close_button);
        playButton=(ImageView)view.findViewById(R.id.viewer_play_button);
        progressBar=(ProgressBar)view.findViewById(R.id.viewer_progress_bar);

        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    private void initPresenter() {
        presenter=new ViewerController();
        presenter.setActivity(getActivity());
        presenter.setCallback(this);
    }

    private void restoreState(Bundle arguments, Bundle savedInstanceState) {
        // A missing mode key reads as 0, so the fragment defaults to image mode.
        mode=arguments.getInt(BUNDLE_EXTRA_MODE);

        // Saved state is used for video whenever it exists, but for an image only when a bitmap
        // was saved; for example an image recreated before its drawable loaded has no bitmap and
        // is loaded again from the URI.
        if(savedInstanceState!=null && (mode!=0 || savedInstanceState.getParcelable(EXTRA_SAVED_INSTANCE_IMAGE_BITMAP)!=null)){
            if(mode==0){
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap((Bitmap)savedInstanceState.getParcelable(EXTRA_SAVED_INSTANCE_IMAGE_BITMAP));
            }else if(mode==1){
                // Resumes the video from the position saved in onSaveInstanceState; a missing
                // position reads as 0.
                presenter.setVideo(videoView, progressBar, playButton, (Uri)arguments.getParcelable(BUNDLE_EXTRA_URI), savedInstanceState.getInt(EXTRA_SAVED_INSTANCE_VIDEO_POSITION));
            }
        }else{
            // On first creation, or when no bitmap was saved, loading is deferred by 200 ms through
            // LoadMediaRunnable rather than started inside onCreateView.
            new Handler().postDelayed(new LoadMediaRunnable(this, arguments), 200L);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.viewer_close_button) {
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.VIEWER.name(), true);
        } else if (id == R.id.viewer_play_button) {

            videoView.start();
            playButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mode==0){
            // The cast needs the image view's drawable to be a BitmapDrawable; with no drawable
            // yet, nothing is saved.
            BitmapDrawable drawable=(BitmapDrawable)imageView.getDrawable();
            if(drawable!=null){
                outState.putParcelable(EXTRA_SAVED_INSTANCE_IMAGE_BITMAP, drawable.getBitmap());
            }
        }else if(mode==1){
            // Saves the current position and pauses, so a recreated fragment can resume from the
            // same point.
            outState.putInt(EXTRA_SAVED_INSTANCE_VIDEO_POSITION, videoView.getCurrentPosition());
            videoView.pause();
        }
    }
}
