package oblafen.whiteboard;

import android.os.Parcel;
import android.os.Parcelable;

final class WhiteboardBrushCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return readWhiteboardBrush(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newWhiteboardBrushArray(size);
	}

	/**
	 * Reads color and then width as ints, and the write side must use the same order.
	 */
	public WhiteboardBrush readWhiteboardBrush(Parcel in) {
		WhiteboardBrush whiteboardBrush = new WhiteboardBrush();
		whiteboardBrush.color = in.readInt();
		whiteboardBrush.width = in.readInt();
		return whiteboardBrush;
	}

	public WhiteboardBrush[] newWhiteboardBrushArray(int size) {
        return new WhiteboardBrush[size];
    }
}
