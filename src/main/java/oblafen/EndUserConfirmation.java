package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A confirmation the network asks of the user (sent by the stack, answered through
 * OblafenClient.responseEndUserConfirmation with its id).
 */
public class EndUserConfirmation implements Parcelable {
   public static final Parcelable.Creator CREATOR = new EndUserConfirmationCreator();

   /**
    * The fields are final and set only by the constructor, so the creator must read them in the
    * order they are written.
    */
   public final String confirmationId;
   public final String subject;
   public final String text;
   public final int type;
   public final int flags;

   public EndUserConfirmation(String confirmationId, String subject, String text, int type, int flags) {
      this.confirmationId = confirmationId;
      this.subject = subject;
      this.text = text;
      this.type = type;
      this.flags = flags;
   }

   public int describeContents() {
      return 0;
   }

   /** Writes the constructor's arguments in the order EndUserConfirmationCreator reads them. */
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(this.confirmationId);
      out.writeString(this.subject);
      out.writeString(this.text);
      // type and flags are both ints, so swapping their order still compiles but swaps their
      // values silently.
      out.writeInt(this.type);
      out.writeInt(this.flags);
   }

   public String toString() {
      return "[EndUserConfirmation: id=" + this.confirmationId + ", subject=" + this.subject + ", text=" + this.text + ", type=" + this.type + ", flags=" + this.flags + "]";
   }
}
