/*
 * Callback for a tap on a message row, given the row's adapter position and the tapped view.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public interface OnMessageClickListener {

    void onItemClick(int position, View view);
}
