/*
 * Reuses HistoryServiceImpl as is, passing the client to its constructor.
 */
package com.meldevo.android.verizon.ims.api.service;

import com.meldevo.oblafen.history.HistoryServiceImpl;

import oblafen.OblafenClient;

public class HistoryServiceVerizon extends HistoryServiceImpl {

	public HistoryServiceVerizon(OblafenClient api) {
		super(api);
	}
}
