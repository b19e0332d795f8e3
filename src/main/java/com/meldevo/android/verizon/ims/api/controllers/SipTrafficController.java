/*
 * Owns the single SipDialog through which SIP text is sent and received, and opens it through
 * SipManager the first time a message is sent. It builds new requests with a running CSeq, refresh
 * copies of sent requests, and replies to received ones. It sends each raw message under a lock
 * and parses what the dialog returns. Incoming raw messages reach SipDialogListener, which parses
 * them and offers requests to the registered SipTrafficListeners until one returns a reply, which
 * is then sent, and offers responses until one returns true.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import oblafen.Uri;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Vector;

import verizon.net.sip.SipDialog;
import verizon.net.sip.SipManager;

public class SipTrafficController {
    private static final String TAG = "SipTrafficController";
    /** TRUE if we use a filter to limit messages to only this user when creating the SipDialog, FALSE if otherwise */
    private static final boolean CREATE_DIALOG_WITH_FILTER  = true;

    private static int SIP_DIALOG_REQ_CODE = 5001;   // can be anything

    // SIP messages constants
    private static final String MAX_FORWARD_VALUE = "70";
    private static final String USER_AGENT_VALUE = "Acme Phone V4B";

    /**
     * The counter starts here and rises by one for each createRequest on this instance; refreshes
     * instead add one to the value in the copied request.
     */
    private static final int CSEQ_STARTING_NUMBER = 5000;
    /** The next CSeq sequence number */
    private int cseqCounter = CSEQ_STARTING_NUMBER;

    private final SipManagerController sipManagerController;

    /**
     * SipTrafficListener registrations without duplicates, in the order SipDialogListener offers
     * messages to them; listenerArray caches a snapshot that add and remove reset.
     */
    private final Vector listeners = new Vector(3);

    private SipTrafficListener[] listenerArray;

    private SipDialog sipDialog;
    private HashMap filter;

    /**
     * Serializes sendSipMessage, including the lazy opening of the dialog, with the parsing of
     * incoming messages.
     */
    Object lock = new Object();
    /**
     * Once set, SipDialogListener drops every incoming message.
     */
    boolean isTerminated = false;

    SipTrafficController(SipManagerController controller) {
        sipManagerController = controller;
        Log.logClass("verizon.net.sip.SipDialog");
    }

    /**
     * The listener is detached by passing the same filter with a null listener; the fields and the
     * listener list are cleared only if a dialog had been opened.
     */
    void terminate() {
        android.util.Log.d(TAG, ": terminate");
        isTerminated = true;
        if (sipDialog != null) {
            try {
                sipDialog.setListener(filter, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            filter = null;
            sipDialog = null;
            listeners.clear();
            listenerArray = null;
        }
    }

    /**
     * Does nothing if a dialog exists or there is no local URI; any exception is printed and
     * leaves sipDialog null, which sendSipMessage treats as a failure.
     */
    void registerSipDialog() {
        try {
            if (sipDialog != null) {
                android.util.Log.d(TAG, "registerSipDialog: sipDialog is already instantiated, abort");
                return;
            }
            Uri fromUri = sipManagerController.getLocalUri();
            if (fromUri == null) {
                android.util.Log.d(TAG, "registerSipDialog: localUri is null, abort");
                return;
            }
            Context context = sipManagerController.getContext();
            Intent intent = new Intent(sipManagerController.getContext(), SipDialogReceiver.class);

            intent.setAction("com.pelvatix.v4b.receiver.SIP_DIALOG");

            // An immutable broadcast PendingIntent aimed at SipDialogReceiver and keyed by
            // SIP_DIALOG_REQ_CODE.
            PendingIntent sipDialogIntent = PendingIntent.getBroadcast(context, SIP_DIALOG_REQ_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            SipManager sipManager = sipManagerController.getSipManager();
            SipManagerController.RegistrationListenerImpl listener = sipManagerController.getRegistrationListener();

            // if we use the filter, then we only receive SIP messages where:
            // To = my phone number or From = my phone number
            filter = new HashMap();
            android.util.Log.d(TAG, "registerSipDialogIntent: registerSipDialog: withFilter="+CREATE_DIALOG_WITH_FILTER+", listener="+listener);
            // Both the To and From filter entries match on the username part of the local URI.
            final String phoneNumber = fromUri.getUsername();
            android.util.Log.d(TAG, "registerSipDialog: localUri="+fromUri.getValue()+", phoneNumber=" + phoneNumber);
            filter.put("To", new String[] {phoneNumber});
            filter.put("From", new String[] {phoneNumber});
            // The filter goes to openSipDialog only when CREATE_DIALOG_WITH_FILTER is set, but
            // setListener below always receives it.
            sipDialog = sipManager.openSipDialog(sipDialogIntent,
                                                 CREATE_DIALOG_WITH_FILTER ? filter : null,
                                                 listener,
                                                 1);
            if (sipDialog != null) {
                // From here on, incoming messages reach SipDialogListener.onSipReceived.
                sipDialog.setListener(filter, new SipDialogListener(this));
                android.util.Log.d(TAG, "registerSipDialog: done");
            }
            android.util.Log.d(TAG, "registerSipDialogIntent: done: dialog=" + sipDialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addListener(SipTrafficListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenerArray = null;
        }
    }

    public void removeListener(SipTrafficListener listener) {
        listeners.remove(listener);
        listenerArray = null;
    }

    final SipTrafficListener[] getListeners() {
        if (listenerArray == null) {
            listenerArray = (SipTrafficListener[]) listeners.toArray(new SipTrafficListener[listeners.size()]);
        }
        return listenerArray;
    }

    /**
     * Returns the parsed message that sendSIP hands back, or null when no dialog can be opened or
     * sendSIP returns null; the lock makes concurrent sends and the opening of the dialog run one
     * at a time.
     */
    public SipMessage sendSipMessage(SipMessage message) {
        SipMessage result = null;
        synchronized(lock) {
            if (sipDialog == null) {
                android.util.Log.d(TAG, "SipTrafficController: sendingSipMessage: sipDialog is null, try to create it");
                registerSipDialog();
                if (sipDialog == null) {
                    android.util.Log.d(TAG, "SipTrafficController: sendingSipMessage: sipDialog is null, exception? abort!");
                    return null;
                }
            }
            String rawMessage = message.getRaw();
            android.util.Log.d(TAG, "SipTrafficController: sendingSipMessage: requestUri=" + message.getRequestUri() + " ==> " + rawMessage);
            String response = sipDialog.sendSIP(null, 0, message.getRaw());
            android.util.Log.d(TAG, "SipTrafficController: sentSipMessage: ==> " + response);
            if (response != null) {
                result = SipMessage.parse(response);
            }
        }
        return result;
    }

    /**
     * Returns null for a null request or for a response; otherwise a clone whose CSeq keeps its
     * method, so "5000 SUBSCRIBE" becomes "5001 SUBSCRIBE".
     */
    public SipMessage createRequestRefresh(SipMessage request) {
        SipMessage result = null;
        if (request != null && !request.isResponse) {
            result = request.clone();

            //1) Increment in value in the CSeq header by 1.
            result.addHeader("CSeq",
                             String.valueOf(result.getCSeqValue()+1) + " " + result.method);

            //2) Remove the branch parameter from the Via header.
            result.removeHeaderAttribute("Via", "branch");

            //3) Remove the Contact header; otherwise the request is identical to the previous one.
            result.removeHeader("Contact");
        }
        return result;
    }

    /**
     * The local URI must be non-null because getValueSeparated is called on it; createSubscription
     * checks this first. Each call uses up one CSeq number.
     */
    public SipMessage createRequest(String method, Uri toUri) {
        SipMessage result = new SipMessage();
        result.isResponse = false;
        result.method = method;
        Uri fromUri = sipManagerController.getLocalUri();
        String from = fromUri.getValueSeparated();
        result.requestUri = toUri.getValue();
        result.addHeader("To", toUri.getValue());
        result.addHeader("From", from);
        result.addHeader("Max-Forwards", MAX_FORWARD_VALUE);
        result.addHeader("User-Agent", USER_AGENT_VALUE);
        result.addHeader("CSeq", String.valueOf(getNextCSeq()) + " " + method);
        return result;
    }

    private int getNextCSeq() {
        return cseqCounter++;
    }

    /**
     * Copies From, To, CSeq, Call-ID and Via from the request so the reply belongs to it; the code
     * is stored as its decimal string.
     */
    public SipMessage createResponse(SipMessage request, int code, String phrase) {
        SipMessage result = new SipMessage();
        result.isResponse = true;
        result.responseCode = String.valueOf(code);
        result.responsePhrase = phrase;
        result.addHeader("From", request.getHeaderValue("From"));
        result.addHeader("To", request.getHeaderValue("To"));
        result.addHeader("CSeq", request.getHeaderValue("CSeq"));
        result.addHeader("Call-ID", request.getHeaderValue("Call-ID"));
        result.addHeader("Via", request.getHeaderValue("Via"));
        result.addHeader("Max-Forwards", MAX_FORWARD_VALUE);
        return result;
    }

    static class SipDialogListener extends SipDialog.Listener {
        final SipTrafficController controller;

        SipDialogListener(SipTrafficController controller) {
            super();
            this.controller = controller;
        }

        /**
         * The lock covers only parsing, so listener callbacks and the sending of the reply run
         * outside it. Every exception, whether from parsing or from the dispatch around the
         * listeners, is printed and dropped.
         */
        public void onSipReceived(String rawMessage) {
            try {
                if (controller.isTerminated) {
                    android.util.Log.d(TAG, "SipTrafficController: onSipReceived: ignored, controller is terminated");
                    return;
                }
                SipMessage message;
                synchronized(controller.lock) {
                    android.util.Log.d(TAG, "SipTrafficController: onSipReceived: <== " + rawMessage);
                    message = SipMessage.parse(rawMessage);
                }
                SipTrafficListener[] listeners = controller.getListeners();
                if (!message.isResponse) {
                    SipMessage response = null;
                    for (SipTrafficListener listener : listeners) {
                        // An exception from a listener leaves response null, so the next listener
                        // is tried.
                        try {
                            response = listener.onSipRequest(message);
                            android.util.Log.d(TAG, "SipTrafficController: onSipReceived: "+listener.getClass().getSimpleName()+": handled=" + (response != null));
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                        if (response != null) {
                            break;
                        }
                    }
                    if (response == null) {
                        android.util.Log.d(TAG, "onSipReceived: no response to send");
                    } else {
                        // The reply goes back through the same dialog; a request that no listener
                        // answers gets no reply.
                        controller.sendSipMessage(response);
                    }
                } else {
                    for (SipTrafficListener listener : listeners) {
                        try {
                            boolean handled = listener.onSipResponse(message);
                            android.util.Log.d(TAG, "SipTrafficController: onSipReceived: "+listener.getClass().getSimpleName()+": handled=" + handled);
                            if (handled) {
                                break;
                            }
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                    }
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }
}
