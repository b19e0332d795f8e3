/*
 * Lets the user capture a picture or a video attachment, preview it, and then attach, discard or
 * close it. The mode comes from a boolean argument built by createArguments; onCreateView reads
 * it, binds views and styles the capture button for that mode, creates a
 * CaptureAttachmentController, then asks it to load a preview. Button clicks are forwarded to the
 * controller, and results of its capture requests return through onActivityResult, which reloads
 * the preview. The three touch listener classes give the capture, attachment and discard buttons
 * their press-scale feedback by reading this fragment's package-visible button fields.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.CaptureAttachmentController;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class ConfirmCaptureAttachmentFragment extends Fragment implements View.OnClickListener {

    private CaptureAttachmentController captureController;
    /**
     * Package-visible, like attachmentButton and discardButton, so the touch listener classes can
     * animate it.
     */
    ImageView captureButton; 
    private ImageButton closePreviewButton;
    private ImageView previewImage;
    private ImageView previewVideoImage;
    ImageView attachmentButton;
    ImageView discardButton;
    private ProgressBar progressBar;
    private DeviceType mediaHelper;
    private TextView captureButtonText;

    /**
     * Argument key for the video flag; a missing key reads as false, which means picture mode.
     */
    private final static String CREATE_IS_VIDEO_ATTACHMENT_EXTRA = "CREATE_IS_VIDEO_ATTACHMENT_EXTRA";

    /**
     * Pairs with newInstance: newInstance(createArguments(true)) opens the fragment in video mode.
     */
    public static Bundle createArguments(boolean createVideo) {
        Bundle b = new Bundle();
        b.putBoolean(CREATE_IS_VIDEO_ATTACHMENT_EXTRA, createVideo);
        return b;
    }

    public static ConfirmCaptureAttachmentFragment newInstance(Bundle b) {
        ConfirmCaptureAttachmentFragment f = new ConfirmCaptureAttachmentFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("ConfirmCaptureAttachmentFragment",": onCreate");  
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.log("ConfirmCaptureAttachmentFragment"," : onAttach");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log("ConfirmCaptureAttachmentFragment"," : onCreateView");
        View captureView = inflater.inflate(R.layout.aa_capture_camera_attachment_view, container, false);
        // Arguments must be set, as newInstance does; getArguments() returning null would throw on
        // the next line.
        mediaHelper = DeviceTypeResolver.getDeviceType((Context) getActivity());
        boolean createVideo = getArguments().getBoolean(CREATE_IS_VIDEO_ATTACHMENT_EXTRA, false);
        // Order matters: views must be bound before the controller and preview use previewImage
        // and progressBar, and the controller must exist before showPreview calls it.
        initViews(captureView, createVideo);
        createController(createVideo);
        showPreview(createVideo);
        return captureView;
    }

    private void initViews(View captureView, boolean v){
        Log.log("ConfirmCaptureAttachmentFragment"," : initViews");
        discardButton=(ImageView)captureView.findViewById(R.id.discard_button);
        discardButton.setOnClickListener(this);

        captureButton=(ImageView)captureView.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(this);

        attachmentButton=(ImageView)captureView.findViewById(R.id.attachment_button);
        attachmentButton.setOnClickListener(this);

        closePreviewButton = (ImageButton)captureView.findViewById(R.id.capture_preview_close_button);
        closePreviewButton.setOnClickListener(this);

        previewImage=(ImageView)captureView.findViewById(R.id.preview_image_view);
        previewVideoImage=(ImageView)captureView.findViewById(R.id.preview_play_video_image_view);
        progressBar=(ProgressBar)captureView.findViewById(R.id.progress_bar);
        captureButtonText=(TextView)captureView.findViewById(R.id.capture_button_text);

        // Video mode uses the record overlay and record label and hides both preview images;
        // picture mode uses the camera overlay and capture label and hides only the still preview.
        if(v){
            Drawable d = null;

            // The getDrawable overload taking a theme exists from Lollipop on; older releases use
            // the one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                 d = getActivity().getResources().getDrawable(R.drawable.aa_button_overlay_record, null);
            } else {
                 d = getActivity().getResources().getDrawable(R.drawable.aa_button_overlay_record);
            }
            captureButton.setImageDrawable(d);
            captureButtonText.setText(getString(R.string.share_record));
            previewImage.setVisibility(View.GONE);
            previewVideoImage.setVisibility(View.GONE);
        }else{

            Drawable d = null;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = getActivity().getResources().getDrawable(R.drawable.aa_button_overlay_camera, null);
            } else {
                d = getActivity().getResources().getDrawable(R.drawable.aa_button_overlay_camera);
            }
            captureButton.setImageDrawable(d);
            captureButtonText.setText(getString(R.string.share_capture));
            previewImage.setVisibility(View.GONE);
        }

        // These listeners only animate and return false, so the click listeners set above still
        // receive the taps.
        captureButton.setOnTouchListener(new CaptureTouchListener(this));
        attachmentButton.setOnTouchListener(new AttachmentTouchListener(this));
        discardButton.setOnTouchListener(new DiscardTouchListener(this));
    }

    private void createController(boolean createVideo){
        captureController=new CaptureAttachmentController(getActivity(), this, createVideo);
    }

    /**
     * Picture mode loads into previewImage only; video mode also passes the play overlay image.
     */
    private void showPreview(boolean createVideo){
        if(!createVideo){
            captureController.loadPicturePreview(previewImage, progressBar);
        }else{
            captureController.loadVideoPreview(previewImage, previewVideoImage,  progressBar);
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatch compares against the bound views' ids, so initViews must have set the fields
        // before any click arrives.
        int id=view.getId();
        
        if(id==discardButton.getId()){

            captureController.resetAttachment(true);

        }else if(id==captureButton.getId()){

            // Uses the controller's own video flag, fixed when it was constructed from the
            // argument.
            if(captureController.isVideo()){
                captureController.startVideoCapture();
            }else{
                captureController.startPictureCapture();
            }

        }else if(id==attachmentButton.getId()){

            // Attaching is handled by the controller, starting with compressing the capture.
            captureController.compressCapture();
            
        }else if(id==closePreviewButton.getId()) {

            // Close deletes the temporary capture file first, then posts the confirmation with
            // true.
            captureController.deleteTempFile();
            captureController.postConfirmCapture(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for one of the controller's two request codes reloads the preview, with
        // the preview views hidden before the reload.
        if ((resultCode == Activity.RESULT_OK)&&(requestCode==CaptureAttachmentController.REQUEST_IMAGE_CAPTURE)) {
            previewImage.setVisibility(View.GONE);
            showPreview(false);

        }else if((resultCode == Activity.RESULT_OK)&&(requestCode==CaptureAttachmentController.REQUEST_VIDEO_CAPTURE)){
            previewImage.setVisibility(View.GONE);
            previewVideoImage.setVisibility(View.GONE);
            showPreview(true);
        }else{
            // Any other combination, including a cancelled capture or an unrelated request code,
            // shows the cancelled toast.
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.messaging_call_result_cancelled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        Log.log("ConfirmCaptureAttachmentFragment"," : onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.log("ConfirmCaptureAttachmentFragment"," : onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.log("ConfirmCaptureAttachmentFragment"," : onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.log("ConfirmCaptureAttachmentFragment"," : onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.log("ConfirmCaptureAttachmentFragment"," : onDestroy");
        super.onDestroy();
    }
}
