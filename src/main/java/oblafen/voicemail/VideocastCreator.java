package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

final class VideocastCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return readVideocast(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newVideocastArray(size);
	}

	/**
	 * Reads id, title, url, draft flag, thumbnail, stream url, link, live flag and text in this
	 * fixed order, and the writer must use the same order.
	 */
	public Videocast readVideocast(Parcel in) {
		Videocast videocast = new Videocast();
		videocast.id = in.readString();
		videocast.title = in.readString();
		videocast.url = in.readString();
		// Only 1 means draft, so any other int reads as false.
		videocast.draftMode = in.readInt() == 1 ? true : false;
		videocast.thumbnailUrl = in.readString();
		videocast.streamUrl = in.readString();
		videocast.link = in.readString();
		videocast.livecast = in.readInt() == 1 ? true : false;
		videocast.text = in.readString();
		return videocast;
	}

	public Videocast[] newVideocastArray(int size) {
        return new Videocast[size];
    }
}
