package com.meldevo.oblafen;

import com.meldevo.utils.Log;
import com.meldevo.utils.PathValidator;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import oblafen.OblafenClient;
import oblafen.OblafenService2;

/**
 * Base for services; subclasses supply getName and report state through setServiceState.
 */
public abstract class InternalService implements OblafenService2 {
    private String localFolder;

    /**
     * Reference to client that services may utilize to retrieve
     * settings.
     */
    public OblafenClient oblafenClient;

    /**
     * The current service state.  Services should keep this reflecting
     * their current service state.
     */
    private int serviceState = 0;
    
    /**
     * Returns the current state of this service.
     *
     * @return state The current state enumeration value.
     */
    public int getState() {
        return serviceState;
    }

    /**
     * This is the one method on the abstract service class that needs to be implemented by subclasses
     * @return given service's name.
     */
    @Override
    public abstract String getName();

    public InternalService(OblafenClient oblafenClient) {
        this.oblafenClient = oblafenClient;
    }

    /**
     * Services can call this method when their state has changed
     *
     * @param state The new state.
     */
    protected void setServiceState(int state) {
        serviceState = state;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void setCapability(String key, String value) {
    }

    /**
     * Get the full path of the folder to be used for storing any external-
     * visible file, such as for use in attachments for the given service.
     * Please create items only within this folder, in order to prevent
     * access from wreaking havoc with other folders.
     * <p>
     * Optionally specify whether or not the folder needs to be created,
     * in case the service is likely to subsequently fail for
     * a scenario where the folder does not exist.  For example, it would
     * be unwise, to pass in false if you intend to use the result for extraction
     * of an attachment file - instead you should pass in true, so that the
     * folder will be created (if it does not yet exist.)
     *
     * @param checkOrCreate Specify true if creation or validation of the folder is desired, false otherwise.
     * @return folderName Full path to the folder named after the service, ending with a slash.
     * @throws IOException if the folder cannot be created or validated
     */
    @SneakyThrows
    protected String getServiceExternalStorageFolder(boolean checkOrCreate) {
        // The setting must be present: a null root folder makes endsWith throw.
        String rootFolder = oblafenClient.getSettings("oblafen_root_folder");
        Log.logMessage("InternalService: rootFolder=",rootFolder,", createIfMissing=",checkOrCreate);

        StringBuilder sb = new StringBuilder();
        sb.append(rootFolder);
        // Adds a separator only when missing, so "/sd/oblafen" and "/sd/oblafen/" both give
        // "/sd/oblafen/<name>/".
        if( !rootFolder.endsWith("/") ) {
            sb.append('/');
        }
        // The path is built and stored even when checkOrCreate is false, so the folder may not
        // exist.
        localFolder = sb.append(getName()).append('/').toString();
        if( checkOrCreate ) {
        	// Throws if invalid.
        	PathValidator.validatePath(localFolder);
            File folder = new File(localFolder);
            // The first mkdirs result is ignored; only a folder still missing triggers a second
            // attempt, and only a failed second attempt throws.
            folder.mkdirs();
            if( !folder.exists() ) {
                // then try again
                if( !folder.mkdirs() ) {
                    throw new IOException("Failed to create external storage folder: "+localFolder);
                }
            }
        }
        return localFolder;
    }
}
