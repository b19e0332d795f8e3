/*
 * Turns Binder transactions from another process into calls on the buddy-list and presence methods
 * of IBuddyListService, which a concrete subclass implements. onTransact reads each call's
 * arguments from the request parcel in a fixed order, invokes the method, and writes the result
 * into the reply parcel. asInterface is the client-side entry point: it returns the local object
 * when caller and service share a process, and otherwise wraps the binder in
 * IBuddyListService$Stub$Proxy. Each numbered method case checks the interface token first and
 * writes the no-exception header before any result.
 */
package android.aidl.oblafen.buddylist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Subclasses supply the service logic, and instances are the Binder objects handed to clients. For
 * calls from other processes, onTransact runs on a Binder thread rather than on the thread that
 * built the object.
 */
public abstract class IBuddyListService$Stub extends Binder implements IBuddyListService {
    /**
     * Interface token that attachInterface registers and that enforceInterface expects at the head
     * of every request, so both ends must use the identical string.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.buddylist.IBuddyListService";
    /**
     * Transaction codes, one per interface method, covering 1 to 51 with no gaps. onTransact
     * switches on these same numbers, mostly written as literals, so renumbering a constant
     * without its case (or the reverse) routes calls to the wrong method.
     */
    static final int TRANSACTION_addBuddy = 6;
    static final int TRANSACTION_addBuddyListListener = 17;
    static final int TRANSACTION_discoverServiceCaps = 28;
    static final int TRANSACTION_discoverServiceCapsMethod = 30;
    static final int TRANSACTION_discoverServiceCapsWithUid = 29;
    static final int TRANSACTION_discoverUserNetwork = 40;
    static final int TRANSACTION_getBuddiesWithPermissions = 26;
    static final int TRANSACTION_getBuddy = 9;
    static final int TRANSACTION_getBuddyInfo = 16;
    static final int TRANSACTION_getBuddyListFailureReason = 5;
    static final int TRANSACTION_getBuddyPermissions = 23;
    static final int TRANSACTION_getCachedUri = 33;
    static final int TRANSACTION_getCapabilities = 39;
    static final int TRANSACTION_getCapableUris = 34;
    static final int TRANSACTION_getIBuddyList = 1;
    static final int TRANSACTION_getMccForUri = 42;
    static final int TRANSACTION_getMyVideoCaps = 38;
    static final int TRANSACTION_getMyself = 8;
    static final int TRANSACTION_getMyselfUri = 4;
    static final int TRANSACTION_getNewXdmsRequestId = 48;
    static final int TRANSACTION_getSnasList = 2;
    static final int TRANSACTION_getSocialNetworkIdentities = 47;
    static final int TRANSACTION_getUidsWithCaps = 49;
    static final int TRANSACTION_getVideoCallingServiceState = 51;
    static final int TRANSACTION_getWatcherList = 27;
    static final int TRANSACTION_hasDiscoveryUserNetworkResult = 41;
    static final int TRANSACTION_isBuddyListAvailable = 3;
    static final int TRANSACTION_isSameNetwork = 43;
    static final int TRANSACTION_isVideoCallingServiceProvisioned = 50;
    static final int TRANSACTION_loadServiceCaps = 32;
    static final int TRANSACTION_notifyActivityStarted = 35;
    static final int TRANSACTION_notifyActivityStopped = 36;
    static final int TRANSACTION_postSNCommand = 21;
    static final int TRANSACTION_postSNFile = 22;
    static final int TRANSACTION_publishMyPresence = 10;
    static final int TRANSACTION_publishMyPresenceAsIs = 11;
    static final int TRANSACTION_publishVolteSetting = 37;
    static final int TRANSACTION_removeBuddy = 7;
    static final int TRANSACTION_removeBuddyListListener = 18;
    static final int TRANSACTION_requestSNContactList = 19;
    static final int TRANSACTION_resetBuddies = 45;
    static final int TRANSACTION_setBuddyPermissions = 24;
    static final int TRANSACTION_setIndividualCaps = 31;
    static final int TRANSACTION_setPresenceDisplayName = 44;
    static final int TRANSACTION_setUserIdle = 12;
    static final int TRANSACTION_startHyperAvailability = 13;
    static final int TRANSACTION_submitSNContactList = 20;
    static final int TRANSACTION_subscribeExplicitly = 15;
    static final int TRANSACTION_subscribeToContacts = 14;
    static final int TRANSACTION_subscribeToPollList = 46;
    static final int TRANSACTION_updateMyself = 25;

    /**
     * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
     * itself and asInterface can skip the proxy within one process.
     */
    public IBuddyListService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. A binder that answers queryLocalInterface with an
     * IBuddyListService is used directly, with no marshalling. Any other binder is wrapped in a
     * proxy that sends each call as a transaction.
     */
    public static IBuddyListService asInterface(IBinder obj) {
        IBuddyListService in = null;
        if (obj != null) {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface of another type under the same descriptor is not cast; it falls
            // through to the proxy.
            if (iin == null || !(iin instanceof IBuddyListService)) {
                in = new IBuddyListService$Stub$Proxy(obj);
            } else {
                in = (IBuddyListService) iin;
            }
        }
        return in;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true for every code it handles and leaves other codes to Binder. Java evaluates call
     * arguments left to right, so inline read calls consume the parcel in parameter order, which
     * must match the order the sender wrote them.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Scratch variables reused across cases; each case assigns them before use, so no value
        // carries between transactions.
        Uri _arg0;
        boolean z;
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                List<IBuddy> _result2 = getIBuddyList();
                reply.writeNoException();
                // writeTypedList writes the element count and then each element, so every list
                // element must be a Parcelable.
                reply.writeTypedList(_result2);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                List _result3 = getSnasList();
                reply.writeNoException();
                reply.writeTypedList(_result3);
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                boolean _result4 = isBuddyListAvailable();
                reply.writeNoException();
                if (_result4) {
                    z = true;
                } else {
                    z = false;
                }
                // Booleans travel as ints: 1 for true, 0 for false.
                reply.writeInt(z ? 1 : 0);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                Uri _result5 = getMyselfUri();
                reply.writeNoException();
                if (_result5 != null) {
                    // Nullable parcelables carry a presence int first. A null Uri becomes just 0;
                    // a present one becomes 1 followed by its fields. The reader must check that
                    // int before unparcelling.
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
                    // return value.
                    _result5.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                String _result6 = getBuddyListFailureReason();
                reply.writeNoException();
                reply.writeString(_result6);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                // Reads mode, uri, display name and access mode in that order, matching the
                // addBuddy parameter order.
                IBuddy _result7 = addBuddy(data.readInt(), data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                if (_result7 != null) {
                    reply.writeInt(1);
                    _result7.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                removeBuddy(data.readString());
                reply.writeNoException();
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                IBuddy _result8 = getMyself();
                reply.writeNoException();
                if (_result8 != null) {
                    reply.writeInt(1);
                    _result8.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                // After the uri, the two ints become the friend-of-friend and offline flags; any
                // nonzero value counts as true, so 2 also means true.
                IBuddy _result9 = getBuddy(data.readString(), data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                if (_result9 != null) {
                    reply.writeInt(1);
                    _result9.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                publishMyPresence(data.readInt(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                publishMyPresenceAsIs();
                reply.writeNoException();
                return true;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                // The idle flag must be read before the long idle time, because the parcel holds
                // them in that order.
                if (data.readInt() != 0) {
                    z = true;
                } else {
                    z = false;
                }
                setUserIdle(z, data.readLong());
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                startHyperAvailability();
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    z = true;
                } else {
                    z = false;
                }
                subscribeToContacts(z);
                reply.writeNoException();
                return true;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                subscribeExplicitly(data.readString());
                reply.writeNoException();
                return true;
            case 16:
                data.enforceInterface(DESCRIPTOR);
                IBuddy _result10 = getBuddyInfo(data.readString());
                reply.writeNoException();
                if (_result10 != null) {
                    reply.writeInt(1);
                    _result10.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 17:
                data.enforceInterface(DESCRIPTOR);
                // The listener arrives as a raw binder, and IBuddyListListener$Stub.asInterface
                // turns it into a callable listener, local or proxied.
                addBuddyListListener(IBuddyListListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 18:
                data.enforceInterface(DESCRIPTOR);
                removeBuddyListListener(IBuddyListListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 19:
                data.enforceInterface(DESCRIPTOR);
                requestSNContactList();
                reply.writeNoException();
                return true;
            case 20:
                data.enforceInterface(DESCRIPTOR);
                // Rebuilds the contact list as an ArrayList of IBuddy, using IBuddy.CREATOR for
                // each element.
                submitSNContactList(data.createTypedArrayList(IBuddy.CREATOR));
                reply.writeNoException();
                return true;
            case 21:
                data.enforceInterface(DESCRIPTOR);
                int _result11 = postSNCommand(data.readString());
                reply.writeNoException();
                reply.writeInt(_result11);
                return true;
            case 22:
                data.enforceInterface(DESCRIPTOR);
                int _result12 = postSNFile(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result12);
                return true;
            case 23:
                data.enforceInterface(DESCRIPTOR);
                int _result13 = getBuddyPermissions(data.readString());
                reply.writeNoException();
                reply.writeInt(_result13);
                return true;
            case 24:
                data.enforceInterface(DESCRIPTOR);
                setBuddyPermissions(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            case 25:
                data.enforceInterface(DESCRIPTOR);
                // The presence int decides whether an IBuddy follows; 0 passes null to
                // updateMyself.
                updateMyself(data.readInt() != 0 ? (IBuddy) IBuddy.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 26:
                data.enforceInterface(DESCRIPTOR);
                String[] _result14 = getBuddiesWithPermissions(data.readInt());
                reply.writeNoException();
                // writeStringArray writes the length and then each string, and a null array is
                // written as length -1.
                reply.writeStringArray(_result14);
                return true;
            case 27:
                data.enforceInterface(DESCRIPTOR);
                Watcher[] _result15 = getWatcherList();
                reply.writeNoException();
                // writeTypedArray writes the array length and then each element with the
                // return-value flag.
                reply.writeTypedArray(_result15, 1);
                return true;
            case 28:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    // Rebuilds the Uri only when the presence int is nonzero; otherwise the method
                    // receives null.
                    _arg0 = (Uri) Uri.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                discoverServiceCaps(_arg0);
                reply.writeNoException();
                return true;
            case TRANSACTION_discoverServiceCapsWithUid /*29*/:
                data.enforceInterface(DESCRIPTOR);
                discoverServiceCapsWithUid(data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null, data.readString());
                reply.writeNoException();
                return true;
            case 30:
                data.enforceInterface(DESCRIPTOR);
                discoverServiceCapsMethod(data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null, data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_setIndividualCaps /*31*/:
                data.enforceInterface(DESCRIPTOR);
                setIndividualCaps(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_loadServiceCaps /*32*/:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg0 = (Uri) Uri.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                loadServiceCaps(_arg0);
                reply.writeNoException();
                // The same Uri is written back after the call, so the caller gets any changes
                // loadServiceCaps made to it. A null argument is echoed as 0.
                if (_arg0 != null) {
                    reply.writeInt(1);
                    _arg0.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_getCachedUri /*33*/:
                data.enforceInterface(DESCRIPTOR);
                Uri _result16 = getCachedUri(data.readString());
                reply.writeNoException();
                if (_result16 != null) {
                    reply.writeInt(1);
                    _result16.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_getCapableUris /*34*/:
                data.enforceInterface(DESCRIPTOR);
                Uri[] _result17 = getCapableUris(data.readInt());
                reply.writeNoException();
                reply.writeTypedArray(_result17, 1);
                return true;
            case TRANSACTION_notifyActivityStarted /*35*/:
                data.enforceInterface(DESCRIPTOR);
                notifyActivityStarted(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_notifyActivityStopped /*36*/:
                data.enforceInterface(DESCRIPTOR);
                notifyActivityStopped(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_publishVolteSetting /*37*/:
                data.enforceInterface(DESCRIPTOR);
                publishVolteSetting(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_getMyVideoCaps /*38*/:
                data.enforceInterface(DESCRIPTOR);
                int _result18 = getMyVideoCaps();
                reply.writeNoException();
                reply.writeInt(_result18);
                return true;
            case TRANSACTION_getCapabilities /*39*/:
                data.enforceInterface(DESCRIPTOR);
                // Reads a length-prefixed array of Uris, each rebuilt through Uri.CREATOR.
                Uri[] _result19 = getCapabilities((Uri[]) data.createTypedArray(Uri.CREATOR));
                reply.writeNoException();
                reply.writeTypedArray(_result19, 1);
                return true;
            case TRANSACTION_discoverUserNetwork /*40*/:
                data.enforceInterface(DESCRIPTOR);
                discoverUserNetwork(data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 41:
                data.enforceInterface(DESCRIPTOR);
                _arg0 = data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null;
                boolean _result20 = hasDiscoveryUserNetworkResult(_arg0);
                reply.writeNoException();
                reply.writeInt(_result20 ? 1 : 0);
                return true;
            case 42:
                data.enforceInterface(DESCRIPTOR);
                String _result21 = getMccForUri(data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeString(_result21);
                return true;
            case TRANSACTION_isSameNetwork /*43*/:
                data.enforceInterface(DESCRIPTOR);
                _arg0 = data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null;
                boolean _result22 = isSameNetwork(_arg0);
                reply.writeNoException();
                reply.writeInt(_result22 ? 1 : 0);
                return true;
            case 44:
                data.enforceInterface(DESCRIPTOR);
                setPresenceDisplayName(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_resetBuddies /*45*/:
                data.enforceInterface(DESCRIPTOR);
                resetBuddies();
                reply.writeNoException();
                return true;
            case 46:
                data.enforceInterface(DESCRIPTOR);
                subscribeToPollList();
                reply.writeNoException();
                return true;
            case 47:
                data.enforceInterface(DESCRIPTOR);
                Map _result23 = getSocialNetworkIdentities(data.readString());
                reply.writeNoException();
                // writeMap writes the entry count and then each key and value as generic Parcel
                // values, so every entry must be of a type Parcel can write.
                reply.writeMap(_result23);
                return true;
            case TRANSACTION_getNewXdmsRequestId /*48*/:
                data.enforceInterface(DESCRIPTOR);
                int _result24 = getNewXdmsRequestId();
                reply.writeNoException();
                reply.writeInt(_result24);
                return true;
            case TRANSACTION_getUidsWithCaps /*49*/:
                data.enforceInterface(DESCRIPTOR);
                String[] _result25 = getUidsWithCaps(data.readInt());
                reply.writeNoException();
                reply.writeStringArray(_result25);
                return true;
            case TRANSACTION_isVideoCallingServiceProvisioned /*50*/:
                data.enforceInterface(DESCRIPTOR);
                boolean _result26 = isVideoCallingServiceProvisioned();
                reply.writeNoException();
                reply.writeInt(_result26 ? 1 : 0);
                return true;
            case TRANSACTION_getVideoCallingServiceState /*51*/:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg0 = (Uri) Uri.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                int _result27 = getVideoCallingServiceState(_arg0);
                reply.writeNoException();
                // The int result comes first, then the possibly changed Uri with its presence
                // flag; a reader must take them in that order.
                reply.writeInt(_result27);
                if (_arg0 != null) {
                    reply.writeInt(1);
                    _arg0.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            // Answers a descriptor query with the token alone, without enforceInterface or a
            // no-exception header, so a client can learn which interface the binder serves.
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Any code not listed here, including unknown ones, goes to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
