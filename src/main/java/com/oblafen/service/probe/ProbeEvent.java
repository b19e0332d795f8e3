/*
 * Holds one probe event: a type, the creation time, and ordered name/value string pairs, all
 * serialized by `toJson` into an object with a single `event` key. Keys and values sit in two
 * parallel lists, and `addParam` is the only method that writes them, so index i of each list
 * forms one pair.
 */
package com.oblafen.service.probe;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProbeEvent
{
	/**
	 * Initial capacity of both lists; `createOptionQuery` adds three pairs.
	 */
	private final int			_CAPACITY	= 5;
	private final String		eventType;
	private final long			createdAt;
	private final ArrayList		keys		= new ArrayList(_CAPACITY);
	private final ArrayList		values		= new ArrayList(_CAPACITY);

	public ProbeEvent(String eventType)
	{
		super();

		this.eventType = eventType;
		createdAt = System.currentTimeMillis();
	}

	/**
	 * Creates an "option_query" event describing a capability change of a remote uri.
	 */
	public static ProbeEvent createOptionQuery(final String remoteUri, final int capabilityNew, final int capabilityOld)
	{
		final ProbeEvent e = new ProbeEvent("option_query");

		e.addParam("remote_uri", remoteUri);
		e.addParam("capability_new", String.valueOf(capabilityNew));
		e.addParam("capability_old", String.valueOf(capabilityOld));
		return e;
	}

	private void addParam(String n, String v)
	{
		keys.add(n);
		values.add(v);
	}

	public JSONObject toJson() throws JSONException
	{
		final JSONObject jevent = new JSONObject();

		// Converted to whole seconds and sent as a string; for example, 1700000123456 ms becomes
		// "1700000123".
		jevent.put("timestamp", String.valueOf(createdAt / 1000));
		jevent.put("type", eventType);
		final JSONObject je_values;

		// collect the non-empty parameters
		je_values = new JSONObject();
		for (int i = 0, size = keys.size(); i < size; i++)
		{
			try
			{
				final String name = (String) keys.get(i);
				final String value = (String) values.get(i);
				// Pairs with a null or empty name or value are dropped; for example, a null
				// `remote_uri` is omitted, while the capability values, built from ints, are never
				// empty.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value))
				{
					je_values.put(name, value);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// After the first failure, the remaining pairs are skipped, but the event is still
				// returned with the values gathered so far.
				break;
			}
		}
		jevent.put("values", je_values);

		final JSONObject jsevent = new JSONObject();
		jsevent.put("event", jevent);
		return jsevent;
	}
}
