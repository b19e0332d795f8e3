package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.history.HistoryEntry;
import oblafen.history.ThumbnailsEntry;

/**
 * This structure gives information about a file transfer, regardless if it is an ongoing transfer or if it is a
 * terminated transfer.
 * A file transfer can either be outgoing or incoming, filepath is the path of the file being transfered when outgoing,
 * and destination after incoming transfer.
 * The ft_id is unique, can be saved and used to retrieve history of file transfer.
 */
public class FileTransferInfo implements Parcelable, Serializable
{
  private static final long serialVersionUID = -8186726607015800729L;

  public static final int STATE_QUEUED = 1;
  public static final int STATE_PENDING = 2;
  public static final int STATE_ACTIVE = 3;
  public static final int STATE_SUCCESSFUL = 4;
  public static final int STATE_FAILED = 5;
  public static final int STATE_FORBIDDEN = 6;
  public static final int STATE_ACCEPTING = 7;
  public static final int STATE_DEFERRED = 8;
  public static final int STATE_SUCCESSFUL_NOT_RECEIVE = 9;



  public boolean isOutgoing;
  public int state;
  public String ftId;
  public String remoteUri;
  public String remoteDisplayName;
  // filepath: where the file is now
  public String filepath;
  public String filename;
  public long fileSize;
  public long transferredSize;
  public int errorCode;
  public String deferredUrl;
  public String IMDN;
  public static final int PREVIEW_THUM_SIZE = 32;

   public String mimeType;
  public boolean isImageShare;
  public byte[] thumb;
  int thumbLength = 0;

  
  public long speedKbps;
  public long etaSeconds;
  public boolean isResume;
  public boolean isGroupChat;
  public String contributionId;
 

  public String getFilename() {
    return filename;
  }

  public FileTransferInfo(){}
  public FileTransferInfo(boolean isImageShare, int state, String ftId, String remoteUri, String remoteDisplayName,
	  String filepath, String filename, long fileSize, long transferredSize, boolean isOutgoing, int errorCode, byte[] thumb, String mimeType)
  {
	Log.logMessage("FileTransferInfo: FileTransferInfo: transferred: ", transferredSize, " size: ",fileSize, " thumb size : ",thumb==null?"null":thumb.length);  
    this.state = state;
    this.ftId = ftId;
    this.remoteUri = remoteUri;
    this.remoteDisplayName = remoteDisplayName;
    this.filepath = filepath;
    this.filename = filename;
    this.mimeType = mimeType;
    this.fileSize = fileSize;
    this.transferredSize = transferredSize;
    this.isOutgoing = isOutgoing;
    this.errorCode = errorCode;
    this.isImageShare = isImageShare;
    this.thumb = thumb;
    if(thumb != null)
    {
    	thumbLength = thumb.length;
    }else {
    	thumbLength = 0;
    }
  }

  /**
   * This constructor starts the transfer as active and leaves thumbLength at 0.
   */
  public FileTransferInfo(String remoteUri, String filepath, String ftId)
  {
    this.remoteUri = remoteUri;
    this.filepath = filepath;
    this.ftId = ftId;
    this.state = STATE_ACTIVE;
  }

  /**
   * Only successful, failed and forbidden count as terminal. STATE_DEFERRED and
   * STATE_SUCCESSFUL_NOT_RECEIVE are not terminal.
   */
  public boolean isTerminal()
  {
    if((state == STATE_SUCCESSFUL )
      ||(state == STATE_FAILED)
      ||(state == STATE_FORBIDDEN))
    return true;
    return false;
  }

  public double getTransferProgress(){
    // The arithmetic is done in long before widening to double, so progress is truncated to a
    // whole percent. For example, 1 of 3 bytes gives 33.0, not 33.33. A zero fileSize returns 0
    // instead of throwing ArithmeticException.
    return fileSize == 0 ? 0 : 100 * transferredSize / fileSize;
  }
  
  /* parcelable implementation */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
	// The write order must match FileTransferInfoCreator.readFileTransferInfo exactly. Adding,
	// removing or reordering a field means changing both.
	out.writeString(deferredUrl);
	out.writeString(IMDN);
    out.writeInt(state);
    out.writeString(ftId);
    out.writeString(remoteUri);
    out.writeString(remoteDisplayName);
    out.writeString(filepath);
    out.writeString(filename);
    out.writeString(mimeType);
    out.writeLong(fileSize);
    out.writeLong(transferredSize);
    out.writeInt(isOutgoing ? 1 : 0);
    out.writeInt(isImageShare ? 1 : 0);
    out.writeInt(errorCode);
    out.writeLong(speedKbps);
    out.writeLong(etaSeconds);
    out.writeString(contributionId);
    out.writeInt(isResume ? 1 : 0);
    out.writeInt(isGroupChat ? 1 : 0);
    // The reader sizes the thumb array from this count, so it must equal thumb.length. Only the
    // full constructor and the creator set thumbLength.
    out.writeInt(thumbLength);
    out.writeByteArray(thumb);
  }

  public static final Parcelable.Creator CREATOR = new FileTransferInfoCreator();

  /**
   * File transfer fields are stored in generic history columns: filepath in content, state in
   * extra, ftId in msgId, and fileSize as a decimal string in content3. fromHistoryEntry
   * reads the same columns, so both must change together.
   */
  public HistoryEntry toHistoryEntry(HistoryEntry existing)
  {
    HistoryEntry h = new HistoryEntry();
	// A new outgoing entry starts as seen. When updating, the read flag, row id, content2
	// and content6 carry over from the existing entry.
	if (existing == null) {
	  h.read = isOutgoing;
      h.id = -1L;
      h.content2 = null;
	} else {
	  h.id = existing.id;
	  h.read = existing.read;
	  h.content2 = existing.content2;
	  h.content6 = existing.content6;
    }
    h.type = HistoryEntry.TYPE_FILE_TRANSFER;
    h.outgoing = this.isOutgoing;
    h.remoteUri = remoteUri;
    h.remoteName = remoteDisplayName;
    h.content = filepath;
    h.extra = state;
    h.msgId = ftId;
    h.sharedNetwork = errorCode;
    h.content3 = String.valueOf(fileSize);
	h.content4 = deferredUrl;
	h.content5 = IMDN;
    // The timestamp is always reset to now, even when an existing entry is being updated.
    h.timestamp = System.currentTimeMillis();
    // isIncoming is set only for an incoming transfer in the forbidden state, not for every
    // incoming one.
    h.junk = !isOutgoing && (state == STATE_FORBIDDEN);
    
    if (h.junk)
    	Log.logMessage("FileTransferInfo: " , "toHistoryEntry: errorCode: for junk message: ",errorCode);
    
    return h;
  }

  /**
   * Returns null for a null entry. Long.parseLong throws NumberFormatException if content3 is null
   * or not numeric. Filename, mime type and thumb are not restored.
   */
  public static FileTransferInfo fromHistoryEntry(HistoryEntry entry) {
    FileTransferInfo info = new FileTransferInfo();
    if (entry == null) info = null;
    else {
      info.isOutgoing = entry.outgoing;
      info.remoteUri = entry.remoteUri;
      info.remoteDisplayName = entry.remoteName;
      info.filepath = entry.content;
      info.state = entry.extra;
      info.ftId = entry.msgId;
      info.errorCode = entry.sharedNetwork;
      info.fileSize = Long.parseLong(entry.content3);
	  info.deferredUrl = entry.content4;
	  info.IMDN = entry.content5;
    }
    return info;
  }
  
  public ThumbnailsEntry toThumbnailsEntry(ThumbnailsEntry existing)
  {
	  ThumbnailsEntry th = new ThumbnailsEntry();
	  if (existing == null) {
		  // A rowId of -1 marks an entry that has no stored row yet.
		  th.id = -1L;
	  } else {
		  th.id = existing.id;
	  }
	  th.sessionId = ftId;
	  th.type = 0;
	  th.data = thumb;
	  return th;
  }
}
