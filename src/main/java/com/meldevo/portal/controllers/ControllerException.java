package com.meldevo.portal.controllers;

/**
 * Thrown by DeviceController.prepareVideo when the Oblafen stack is not connected. It carries no
 * message.
 */
public class ControllerException extends Exception
{
	/**
	 * No message or cause is set; the type alone identifies the failure.
	 */
	public ControllerException()
	{
		super();
	}
}
