package com.meldevo.beam.app;

import oblafen.netconfig.StackConfig;

/**
 * Tells from the stack configuration which carrier the client is built for.
 */
public class CarrierMatcher
{
	/**
	 * True when one of the configured network configurations is a Verizon one.
	 */
	public static boolean isVerizonClient(StackConfig stackConfig)
	{
		if(stackConfig == null)
			return false;
		for(Object name : stackConfig.names)
		{
			// String.valueOf turns a null entry into the text "null", so a null name never throws
			// and never matches.
			String configName = String.valueOf(name);
			if(configName.startsWith("Verizon") || configName.startsWith("VZW"))
				return true;
		}
		return false;
	}
}
