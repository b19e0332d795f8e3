/*
 * Keeps a reference to the UrlMessageViewHolder that creates it in its constructor.
 */
package aa.com.summit.beam.adapter;

class UrlPreviewListener implements com.d.a.a.a.a_2 {

    final UrlMessageViewHolder holder;

    UrlPreviewListener(UrlMessageViewHolder holder_){
        holder = holder_;
    }
}
