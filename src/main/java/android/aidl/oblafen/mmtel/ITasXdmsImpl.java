/*
 * Adapts an ITasXdms binder interface back into a SupplementaryServices, the reverse of
 * ITasXdmsBinder, so client code can use the remote service through the same interface as a local
 * one. Every method makes the matching single remote call and returns its result. A
 * RemoteException from the transport is printed and rethrown wrapped in a RuntimeException, so
 * callers get an unchecked failure rather than a default value. Apart from the interface reference
 * no state is kept, and calls may come in any order.
 */
package android.aidl.oblafen.mmtel;

import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.SupplementaryServices;

public class ITasXdmsImpl implements SupplementaryServices {

    /**
     * Every call goes through this interface; it is set once in the constructor and never
     * replaced.
     */
    private final ITasXdms iTas;

    public ITasXdmsImpl(ITasXdms tas) {
        this.iTas = tas;
    }

    @Override
    public void configureOIP(int enable) {
        try {
            iTas.configureOIP(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The method declares no checked exception, so RemoteException becomes the cause of an
            // unchecked RuntimeException. Printing it first leaves a trace even if the caller
            // swallows the rethrown one.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getOIP() {
        try {
            // The int arrives from the remote side unchanged. There is no failure value, because a
            // failure throws instead of returning.
            return iTas.getOIP();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureBAOC(int enable) {
        try {
            iTas.configureBAOC(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getBAOC() {
        try {
            return iTas.getBAOC();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureBAIC(int enable) {
        try {
            // Same pattern as every method here: one remote call, and a transport failure becomes
            // a RuntimeException.
            iTas.configureBAIC(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getBAIC() {
        try {
            return iTas.getBAIC();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureBOIC(int enable) {
        try {
            iTas.configureBOIC(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getBOIC() {
        try {
            return iTas.getBOIC();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureOIR(int enable) {
        try {
            iTas.configureOIR(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getOIR() {
        try {
            return iTas.getOIR();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureTIP(int enable) {
        try {
            iTas.configureTIP(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getTIP() {
        try {
            return iTas.getTIP();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureTIR(int enable) {
        try {
            iTas.configureTIR(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getTIR() {
        try {
            return iTas.getTIR();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The IOblafenException returned by the remote call is discarded here, so a rejected rule
     * reports no error to the caller; only transport failures throw.
     */
    @Override
    public void addCDIVRule(int action, String destination) {
        try {
            iTas.addCDIVRule(action,destination);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as addCDIVRule: the returned IOblafenException is ignored and only RemoteException is
     * raised.
     */
    @Override
    public void removeCDIVRule(int id) {
        try {
            iTas.removeCDIVRule(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void removeCDIVRule(String id) {
        try {
            // Routed to removeCDIVRuleId because the binder interface gives the String form its
            // own name; AIDL does not allow overloaded methods.
            iTas.removeCDIVRuleId(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void removeCDIVUnknowns() {
        try {
            // As with the other CDIV mutators, any IOblafenException the remote call returns is
            // dropped.
            iTas.removeCDIVUnknowns();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public TasCDIVRule[] getCDIVRules() {
        try {
            // The remote rules array is returned directly, with no check for null or empty.
            return iTas.getCDIVRules();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public TasCDIVRule getCDIVRuleByType(int type) {
        try {
            // The type is passed through unchecked, and whatever rule the remote side returns
            // reaches the caller.
            return iTas.getCDIVRuleByType(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean handleDialString(String dialString) {
        try {
            // The remote dial-string handler's true or false is the result. A transport failure
            // throws instead of yielding false.
            return iTas.handleDialString(dialString);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCw() {
        try {
            return iTas.getCw();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean configureCw(int enable) {
        try {
            // Unlike the void configure methods, this returns the remote boolean.
            return iTas.configureCw(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean fetchDoc() {
        try {
            // The remote boolean is returned, and a transport failure throws rather than reporting
            // false.
            return iTas.fetchDoc();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
