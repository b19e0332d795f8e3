/*
 * Holds one device entry of a device-list notification, filled field by field by
 * BroadworksDeviceListParser and printed through debug for logging.
 */
package com.meldevo.android.verizon.ims.api.controllers;

public class BroadworksDevice
{
	//<accessDevice>
	// 		<deviceName>1429</deviceName>
	//		<deviceLevel>Group</deviceLevel>
	//		<deviceType>Device</deviceType>
	//		<devicePublicIdentity>...</devicePublicIdentity>
	//		<devicePrivateIdentity>...</devicePrivateIdentity>
	//		<locationEnabled>false</locationEnabled>
	//		<activationState value="Activated"/>
	//</accessDevice>

	public String name;
	public String level;
	public String type;
	public String publicIdentity;
	public String privateIdentity;
	/**
	 * True only when the element text is "true" ignoring case; otherwise false.
	 */
	public boolean locationEnabled;

	String debug()
	{
		return "Device: name="+ name + ", level=" + level + ", type=" + type + ", publicIdentity=" + publicIdentity +
			  ", privateIdentity=" + privateIdentity + ", locationEnabled=" + locationEnabled;
	}
}
