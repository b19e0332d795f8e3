/*
 * Adapts a local EmergencyService to the IEmergencyService binder stub, so that a remote caller
 * can place emergency calls, prepare the service and register a listener. Each call goes straight
 * to the wrapped service. A returned MMtelSession is wrapped in an IMMTelSessionBinder before it
 * crosses the binder, and the remote listener is wrapped in a local EmergencyListener that
 * forwards each callback back across the binder.
 */
package android.aidl.oblafen.emergency;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;
import android.os.RemoteException;

import oblafen.emergency.EmergencyListener;
import oblafen.emergency.EmergencyService;
import oblafen.mmtel.MMtelSession;

/**
 * Used for outside access to a local EmergencyService instance
 * It exposes the EmergencyService through IEmergencyService
 *
 */
public class IEmergencyServiceBinder extends IEmergencyService$Stub {

	private final EmergencyService service;
	
	public IEmergencyServiceBinder(EmergencyService service) {
		this.service = service;
	}
	
	@Override
	public IMMTelSession createEmergencyCall(String dial) throws RemoteException {
		try {
			MMtelSession session = service.createEmergencyCall(dial);
			return new IMMTelSessionBinder(session);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	@Override
	public void prepare(final String countryCode, final String operatorCode, final String gruu, final String device, final String instance) {
		service.prepare(countryCode, operatorCode, gruu, device, instance);
	}

	@Override
	public void setListener(final IEmergencyServiceListener listener) {
		service.setListener(new EmergencyListener() {
			
			@Override
			public void onError(String reason) {
				try {
					listener.onError(reason);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onEmergencyService() {
				try {
					listener.onEmergencyService();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
