package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class EndUserMessageCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return this.readEndUserMessage(parcel);
   }

   public Object[] newArray(int size) {
      return this.newEndUserMessageArray(size);
   }

   public EndUserMessage readEndUserMessage(Parcel parcel) {
      // Reads messageId, type, flags, senderUri, text, status, title, category, dialogType,
      // reasonCode, errorCode, operation, faultId and messageKey in that order; swapping two reads
      // of the same kind would silently mix up values.
      EndUserMessage message = new EndUserMessage();
      message.messageId = parcel.readString();
      message.messageType = parcel.readInt();
      message.flags = parcel.readInt();
      message.senderUri = parcel.readString();
      message.text = parcel.readString();
      message.status = parcel.readInt();
      message.title = parcel.readString();
      message.category = parcel.readInt();
      message.dialogType = parcel.readInt();
      message.reasonCode = parcel.readInt();
      message.errorCode = parcel.readInt();
      message.operation = parcel.readInt();
      message.faultId = parcel.readInt();
      message.messageKey = parcel.readString();
      return message;
   }

   public EndUserMessage[] newEndUserMessageArray(int size) {
      return new EndUserMessage[size];
   }
}
