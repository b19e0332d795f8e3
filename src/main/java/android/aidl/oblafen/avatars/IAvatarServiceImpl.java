/*
 * Client-side AvatarManager that fulfils each manager call by forwarding it to an IAvatarService,
 * with empty lifecycle callbacks. Each method handles RemoteException in its own way: getAvatar
 * and getBuddyAvatar log it and return null, and getAvatarFromUrl throws IOException.
 * postAvatarPhoto throws OblafenException(4), removeAvatar only logs, and the remaining methods
 * throw an unchecked RuntimeException. The Bitmap helpers take a path or raw bytes from the
 * service and decode them locally with BitmapFactory.
 */
package android.aidl.oblafen.avatars;

import android.aidl.nexos.IOblafenException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import java.io.IOException;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

public class IAvatarServiceImpl implements AvatarManager {
    private final IAvatarService iService;

    public IAvatarServiceImpl( IAvatarService iService ) {
        this.iService=iService;
    }

    @Override
    public void onInit( OblafenClient cl ) {}

    @Override
    public void onConnectionStateChanged( int newState ) {}

    @Override
    public void onSignIn() {}

    @Override
    public void onSignOut() {}

    @Override
    public void terminate() {}

    public int getState() {
        return 4;
    }

    @Override
    public String getName() {
        return "avatar";
    }    
    
    /**
     * A remote failure is logged and treated like a missing avatar. decodeFile also yields null
     * when the file cannot be decoded.
     */
    public Bitmap getAvatar( Buddy buddy ) {
    	Bitmap result=null;
    	String path=null;
    	try {
    		path=this.iService.getAvatar( buddy.getUri() );
		} catch( RemoteException e ) {
			e.printStackTrace();
		}
    	if( path!=null ) {
    	    result = BitmapFactory.decodeFile( path );
    	}
        return result;
    }

	/**
	 * A null array from the service gives a null bitmap; a remote failure surfaces as a checked
	 * IOException with no message.
	 */
	public Bitmap getAvatarFromUrl( String url ) throws IOException {
    	Bitmap result=null;
    	try {
    		byte[] data=this.iService.getAvatarFromUrl( url );
    		if( data!=null ) {
    			result=BitmapFactory.decodeByteArray( data, 0, data.length );
    		}
		} catch( RemoteException e ) {
			e.printStackTrace();
			throw new IOException();
		}
		return result;
	}	
    
    @Override
    public void postAvatarPhoto( byte[] photo ) throws OblafenException {
		IOblafenException ex=null;
    	try {
			ex=this.iService.postAvatarPhoto( photo );
		} catch( RemoteException e ) {
			e.printStackTrace();
            // Binder failures become OblafenException with code 4; server-side errors are rethrown
            // below via throwOblafenException.
            throw new OblafenException( 4 );
		}
    	if( ex!=null ) {
    		ex.throwOblafenException();
    	}
    }

	@Override
	public void setAvatar( String uri, String pathToJPEG, boolean copy ) {
		try {
			// copy is passed positionally as the service's broadcast argument.
			this.iService.setAvatar( uri, pathToJPEG, copy );
		} catch( RemoteException e ) {
			e.printStackTrace();
			// The override declares no checked exception, so the remote failure is rethrown
			// unchecked; getAvatarPath and getAvatarDataFromUrl do the same.
			throw new RuntimeException();
		}		
	}

	@Override
	public String getAvatarPath( String uri ) {
		try {
			return this.iService.getAvatar( uri );
		} catch( RemoteException e ) {
			e.printStackTrace();
			throw new RuntimeException();
		}		
	}

	@Override
	public byte[] getAvatarDataFromUrl( String url ) {
		try {
			return this.iService.getAvatarFromUrl( url );
		} catch( RemoteException e ) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * This does the same path lookup as getAvatar, then scales the decoded image to exactly
	 * newWidth by newHeight without filtering, ignoring aspect ratio. For example, a 200x100 file
	 * with 64, 64 yields a 64x64 bitmap.
	 */
	public Bitmap getBuddyAvatar( String uri, int newWidth, int newHeight ) {
    	Bitmap result=null;
    	String path=null;
    	try {
    		path=this.iService.getAvatar( uri );
		} catch( RemoteException e ) {
			e.printStackTrace();
		}
    	if( path!=null ) {
    	    Bitmap tmp=BitmapFactory.decodeFile( path );
    	    if( tmp==null ) {
    	    	// A file that cannot be decoded is reported on standard output, and null is
    	    	// returned.
    	    	System.out.println( "BitmapFactory.decodeFile() returned null for "+path );
    	    }
    	    else {
    		    if( tmp.getWidth()==-1 ) {
    			    result=null;
    		    }
    		    else {
    			    result=Bitmap.createScaledBitmap( tmp, newWidth, newHeight, false );
    		    }
    	    }
    	}
        return result;
	}
	
	@Override
	public void removeAvatar() {
		try {
			// Any returned IOblafenException is dropped, and remote failures are only logged.
			this.iService.removeAvatar();
		} catch( RemoteException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProvisioned() {}
}
