/*
 * Exposes a SupplementaryServices object through the ITasXdms binder interface, so a caller
 * holding that interface, such as ITasXdmsImpl, can drive it across processes. Each incoming call
 * is forwarded unchanged to the wrapped object, and any return value is passed straight back. The
 * class keeps no state beyond that one reference, so calls need no particular order.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;

import oblafen.OblafenException;
import oblafen.mmtel.TasCDIVRule;
import oblafen.mmtel.SupplementaryServices;

/**
 * Service-side AIDL stub that forwards each call to a local SupplementaryServices. The CDIV
 * mutators return an IOblafenException slot for a failure; SupplementaryServices declares none, so
 * they return null.
 */
public class ITasXdmsBinder extends ITasXdms$Stub {

    /**
     * Target of every forwarded call; fixed at construction and never replaced.
     */
    private final SupplementaryServices tas;

    public ITasXdmsBinder(SupplementaryServices tas) {
        this.tas = tas;
    }

    @Override
    public void configureOIP(int enable) {
        // The enable value is passed on as received; this class checks no range and leaves its
        // meaning to SupplementaryServices.
        tas.configureOIP(enable);
    }

    @Override
    public int getOIP() {
        return tas.getOIP();
    }

    @Override
    public void configureBAOC(int enable) {
        tas.configureBAOC(enable);
    }

    @Override
    public int getBAOC() {
        return tas.getBAOC();
    }

    @Override
    public void configureBAIC(int enable) {
        tas.configureBAIC(enable);
    }

    @Override
    public int getBAIC() {
        return tas.getBAIC();
    }

    @Override
    public void configureBOIC(int enable) {
        tas.configureBOIC(enable);
    }

    @Override
    public int getBOIC() {
        return tas.getBOIC();
    }

    @Override
    public void configureOIR(int enable) {
        tas.configureOIR(enable);
    }

    @Override
    public int getOIR() {
        return tas.getOIR();
    }

    @Override
    public void configureTIP(int enable) {
        tas.configureTIP(enable);
    }

    @Override
    public int getTIP() {
        return tas.getTIP();
    }

    @Override
    public void configureTIR(int enable) {
        tas.configureTIR(enable);
    }

    @Override
    public int getTIR() {
        return tas.getTIR();
    }

    @Override
    public IOblafenException addCDIVRule(int action, String destination) {
        tas.addCDIVRule(action, destination);
        return null;
    }

    @Override
    public IOblafenException removeCDIVRule(int id) {
        tas.removeCDIVRule(id);
        return null;
    }

    @Override
    public IOblafenException removeCDIVRuleId(String id) {
        // The binder method has its own name, removeCDIVRuleId, and maps here onto the String
        // overload of removeCDIVRule, because AIDL interfaces cannot overload a method name.
        tas.removeCDIVRule(id);
        return null;
    }

    @Override
    public IOblafenException removeCDIVUnknowns() {
        tas.removeCDIVUnknowns();
        return null;
    }

    @Override
    public TasCDIVRule[] getCDIVRules() {
        return tas.getCDIVRules();
    }

    @Override
    public TasCDIVRule getCDIVRuleByType(int type) {
        return tas.getCDIVRuleByType(type);
    }

    @Override
    public boolean handleDialString(String dialString) {
        return tas.handleDialString(dialString);
    }

    @Override
    public int getCw() {
        return tas.getCw();
    }

    @Override
    public boolean configureCw(int enable) {
        // Unlike the other configure calls, configureCw returns a boolean, which goes straight
        // back to the remote caller.
        return tas.configureCw(enable);
    }

    @Override
    public boolean fetchDoc() {
        return tas.fetchDoc();
    }
}
