package oblafen;

/**
 * Checked error of the client API. The exception id is the error code that the services pass on
 * (IOblafenException carries it across the binder together with the message).
 */
public class OblafenException extends Exception {
   /**
    * Set once by the constructor and never changed.
    */
   private final int exceptionId;

   public OblafenException(int exceptionId) {
      super();
      this.exceptionId = exceptionId;
   }

   public OblafenException(int exceptionId, String message) {
      super(message);
      this.exceptionId = exceptionId;
   }

   /**
    * With a cause, getMessage returns the cause's toString.
    */
   public OblafenException(int exceptionId, Throwable cause) {
      super(cause);
      this.exceptionId = exceptionId;
   }

   public int getExceptionId() {
      return this.exceptionId;
   }
}
