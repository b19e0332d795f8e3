/*
 * Java wrapper over a native configuration tree whose handle is kept in the peer field: the
 * constructor creates it for a client, the typed getters read values by path with a fallback
 * default, and finalize frees it.
 */
package com.meldevo.oblafen;

public class OmaConfigTreeImpl
{

	private long peer;

	OmaConfigTreeImpl(OblafenClientImpl client)
	{
		create(client);
	}

	@Override
	public void finalize()
	{
		free();
	}
	
	public String get(String path, String deflt)
	{
		return nativeGet(path, deflt);
	}
	
	public String get(String path)
	{
		// The single-argument getters pass an empty string, 0 or false as the default.
		return get(path, "");
	}
	
	public int getInt(String path, int deflt)
	{
		return nativeGetInt(path, deflt);
	}
	
	public int getInt(String path)
	{
		return getInt(path, 0);
	}
	
	public boolean getBool(String path, boolean deflt)
	{
		return nativeGetBool(path, deflt);
	}
	
	public boolean getBool(String path)
	{
		return getBool(path, false);
	}
	
	private native void create(Object obj);
	
	private native String nativeGet(String path, String deflt);
	
	private native int nativeGetInt(String path, int deflt);
	
	private native boolean nativeGetBool(String path, boolean deflt);
	
	private synchronized native void free();
}
