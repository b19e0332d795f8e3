/*
 * Rebuilds a FileTransferInfo from a Parcel and supplies typed arrays for
 * FileTransferInfo.CREATOR. readFileTransferInfo must read fields in exactly the order
 * writeToParcel writes them, so the two change together.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

final class FileTransferInfoCreator implements Parcelable.Creator  
{
  @Override
  public Object createFromParcel(Parcel in) {
    return readFileTransferInfo(in);
  }

  @Override
  public Object[] newArray(int size) {
    return createFileTransferInfoArray(size);
  }

  public FileTransferInfo readFileTransferInfo(Parcel in) 
  {
    FileTransferInfo info = new FileTransferInfo();
	// Reads mirror writeToParcel: deferredUrl and IMDN come first, then state, ids and the rest,
	// with each boolean stored as an int where 1 means true.
	info.deferredUrl = in.readString();
	info.IMDN = in.readString();
    info.state = in.readInt();
    info.ftId = in.readString();
    info.remoteUri = in.readString();
    info.remoteDisplayName = in.readString();
    info.filepath = in.readString();
    info.filename = in.readString();
    info.mimeType = in.readString();
    info.fileSize = in.readLong();
    info.transferredSize = in.readLong();
    info.isOutgoing = in.readInt() == 1;
    info.isImageShare = in.readInt() == 1;
    info.errorCode = in.readInt();
    info.speedKbps = in.readLong();
    info.etaSeconds = in.readLong();
    info.contributionId = in.readString();
    info.isResume = in.readInt() == 1;
    info.isGroupChat = in.readInt() == 1;
    info.thumbLength = in.readInt();
    // A zero thumbLength leaves thumb null; otherwise an array of that length is allocated and
    // filled by readByteArray.
    if(info.thumbLength > 0){
    	info.thumb = new byte[info.thumbLength];
    	in.readByteArray(info.thumb);
    }
    return info;
  }

  public FileTransferInfo[] createFileTransferInfoArray(int size)
  {
    return new FileTransferInfo[size];
  }
}
