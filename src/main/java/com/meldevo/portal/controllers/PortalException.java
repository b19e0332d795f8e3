/*
 * Checked exception with no message, thrown when formatUriWithType gets no usable URI.
 */
package com.meldevo.portal.controllers;

public class PortalException extends Exception{
	

	public PortalException() {
	}

}
