/*
 * Client-side listener stub that the client wrapper registers with the remote connection. Each
 * incoming event is forwarded to the local RtmpConnectionListener held in the outer wrapper,
 * passing the wrapper instead of the binder connection argument.
 */
package android.aidl.oblafen.media;

class IMediaRTMPConnectionImpl$IMediaRTMPConnectionListenerImpl extends IMediaRTMPConnectionListener$Stub {
	
	IMediaRTMPConnectionImpl$IMediaRTMPConnectionListenerImpl(IMediaRTMPConnectionImpl impl) {
		super();
		outer = impl;
	}

	@Override
	public void onPlaybackFailed(IMediaRTMPConnection conn, int errorCode) {
		// The listener is read from the outer object on every event, so a listener set after
		// construction still receives later events; with none set, the event is dropped.
		if (outer.listener != null) {
			try {
				outer.listener.onPlaybackFailed(
						outer, errorCode);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onPlaybackStarted(IMediaRTMPConnection conn) {
		if (outer.listener != null) {
			outer.listener.onPlaybackStarted(outer);
		}
	}

	@Override
	public void onPlaybackStopped(IMediaRTMPConnection conn) {
		if (outer.listener != null) {
			outer.listener.onPlaybackStopped(outer);
		}
	}

	@Override
	public void onPublishFailed(IMediaRTMPConnection conn) {
		if (outer.listener != null) {
			outer.listener.onPublishFailed(outer);
		}
	}

	@Override
	public void onPublishStarted(IMediaRTMPConnection conn) {
		if (outer.listener != null) {
			outer.listener.onPublishStarted(outer);
		}
	}

	@Override
	public void onWatcherCount(IMediaRTMPConnection conn, int count) {
		if (outer.listener != null) {
			outer.listener.onWatcherCount(outer, count);
		}
	}

	final IMediaRTMPConnectionImpl outer;
}
