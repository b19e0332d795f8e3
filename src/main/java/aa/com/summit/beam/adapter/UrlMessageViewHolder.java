/*
 * Base holder for message rows with a link preview section. The constructor finds the preview
 * views and routes long clicks and the given touch listener on that section. It also prepares two
 * fade-in animations, the section one lasting 750 ms. bindUrlPreview then shows or hides the
 * section from a cached entry, fading it in only when it was hidden before. The image, title and
 * main text are each shown only when the entry has content for them.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.utils.LinkPreviewHelper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public abstract class UrlMessageViewHolder extends BaseMessageViewHolder {
    private com.d.a.a.a.a_2 linkCallback;
    private UrlMessageViewHolder self;
    public RelativeLayout urlSection;
    public RelativeLayout urlLoadedSection;
    public ProgressBar progressBar;
    public TextView urlText;
    public TextView titleText;
    public ImageView previewImage;
    public TextView mainText;
    public Animation imageFadeAnimation;
    public Animation sectionFadeAnimation;
    private LinkPreviewHelper linkPreviewHelper;
    public String url;


    public UrlMessageViewHolder(View itemView_, OnMessageClickListener messageClickListener, OnMessageLongClickListener messageLongClickListener, View.OnTouchListener touchHistory) {
        super(itemView_, messageClickListener, messageLongClickListener, touchHistory);
        linkCallback = new UrlPreviewListener(this);
        self = this;
        linkPreviewHelper = new LinkPreviewHelper();
        urlSection = (RelativeLayout) itemView_.findViewById(R.id.url_section);
        urlLoadedSection = (RelativeLayout) itemView_.findViewById(R.id.url_loaded_section);
        progressBar = (ProgressBar) itemView_.findViewById(R.id.url_progress_bar);
        urlText = (TextView) itemView_.findViewById(R.id.url_textview);
        titleText = (TextView) itemView_.findViewById(R.id.url_title_textview);
        previewImage = (ImageView) itemView_.findViewById(R.id.url_imageview);
        mainText = (TextView) itemView_.findViewById(R.id.url_maintext);
        urlSection.setOnLongClickListener(this);
        urlSection.setOnTouchListener(touchHistory);

            // Both animations go from fully transparent to opaque; only the section animation gets
            // a duration.
            imageFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            sectionFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        sectionFadeAnimation.setDuration(750);

    }

    public void bindUrlPreview(com.entries.model.data.cache.CachedEntry data){
        // The section hides when data.c() is null or data.d() is empty; data.d() is dereferenced,
        // so it must not be null here.
        if (data.c() == null || data.d().equals("")){
            urlSection.setVisibility(View.GONE);
        }else {
            // Fading in only on a change from GONE to VISIBLE keeps a rebind of an already shown
            // section from flashing.
            if (urlSection.getVisibility() == View.GONE) {
                urlSection.setVisibility(View.VISIBLE);
                urlSection.startAnimation(sectionFadeAnimation);
            } else {
                urlSection.setVisibility(View.VISIBLE);
            }
            // The click listener is set again on each bind that shows the section, routing clicks
            // to this holder.
            urlSection.setOnClickListener(self);
            // Only the first element of data.f() is used for previewImage; an empty list hides the
            // image.
            if (data.f().size() > 0) {
                previewImage.setVisibility(View.VISIBLE);
                if (data.f().size() > 1){
                }
                com.c.b.w.a(previewImage).b(imageFadeAnimation).b(data.f().get(0));
            }else{
                previewImage.setVisibility(View.GONE);
            }
            // Title and main text are hidden when empty and shown again when a later bind has text.
            if (data.a().equals("")){
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
            if (data.b().equals("")){
                mainText.setVisibility(View.GONE);
            } else {
                mainText.setVisibility(View.VISIBLE);
            }
            // Text is set after the visibility checks, including on views just hidden, so they
            // hold current values if shown later.
            titleText.setText(data.a());
            urlText.setText(data.e());
            mainText.setText(data.b());
        }
    }
}
