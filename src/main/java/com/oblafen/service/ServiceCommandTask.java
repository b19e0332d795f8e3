/*
 * Runnable that, when run, shows the stored command text as a toast through the service.
 */
package com.oblafen.service;

class ServiceCommandTask implements Runnable {
	
	final OblafenService service;
	final String command;
	
	ServiceCommandTask(OblafenService service, String command) {
		this.service = service;
		this.command = command;
	}
	
	@Override
	public void run() {
		service.showToast(command);
	}
}
