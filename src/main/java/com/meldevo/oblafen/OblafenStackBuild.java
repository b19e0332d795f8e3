/*
 * Static build descriptor for the native stack: it reports the current build kind, always answers
 * that the device is supported, and loads the native library.
 */
package com.meldevo.oblafen;

public class OblafenStackBuild
{

	public static final int BUILD_NORMAL = 0;
	public static final int BUILD_REQUIRES_OPENMX = 1;
	
	private static final String BUILD_NAME = "BeamMeTo";
	private static final String BUILD_VERSION = "";

	private static int CURRENT_BUILD = BUILD_NORMAL;
	
	public static boolean worksOnThisDevice()
	{
		return true;
	}
	
	public static int getCurrentBuild()
	{
		return CURRENT_BUILD;
	}

	/**
	 * System.loadLibrary maps the name to the platform's library file and throws
	 * UnsatisfiedLinkError if that file is not found.
	 */
	public static void loadLibrary()
	{
		System.loadLibrary(BUILD_NAME);
	}
	
}
