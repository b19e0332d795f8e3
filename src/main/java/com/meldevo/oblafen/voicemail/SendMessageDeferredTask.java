/*
 * Sends linkData as a UTF-8 plain text IM to uri once for each enabled social target, and marks
 * each send with an X-SNAS-Service header. The creator sets the fields before the task runs. Any
 * exception, including one from the first send, is logged and skips the remaining send.
 */
package com.meldevo.oblafen.voicemail;

import com.meldevo.utils.Log;
import com.meldevo.utils.DelayedTask;

import java.util.HashMap;
import java.util.Map;

class SendMessageDeferredTask extends DelayedTask
{

    byte linkData[];
    String uri;
    boolean sendToFacebook;
    boolean sendToGTalk;
    final VoicemailServiceImpl voicemailService;

    public void doRun()
    {
        try
        {
            Log.logMessage(new Object[] {
                "VoicemailServiceAcme: SendMessageDeferredTask: sendToFacebook=", Boolean.valueOf(sendToFacebook), ", sendToGTalk=", Boolean.valueOf(sendToGTalk)
            });
            Map headers = new HashMap(5);
            if(sendToFacebook)
            {
                headers.put("X-SNAS-Service", "facebook");
                voicemailService.imService.sendMessage(uri, linkData, "text/plain;charset=UTF-8", headers, false);
            }
            if(sendToGTalk)
            {
                // The same map is reused, so this put replaces the first value instead of adding a
                // second header.
                headers.put("X-SNAS-Service", "google");
                voicemailService.imService.sendMessage(uri, linkData, "text/plain;charset=UTF-8", headers, false);
            }
        }
        catch(Exception exception)
        {
            Log.logExceptionDetails(exception, new String[] {
                "VoiemailServiceImpl: SendMessageDeferredTask: failed to send IM to SNS"
            });
        }
    }

    SendMessageDeferredTask(VoicemailServiceImpl impl)
    {
        super();
        voicemailService = impl;
    }
}
