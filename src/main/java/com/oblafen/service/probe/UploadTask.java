/*
 * One-shot timer task, scheduled by `ProbeController.scheduleUpload`, that sends the queued probe
 * events as a single JSON report. It snapshots `events`, adds product details and the local user
 * URI, posts the JSON as a form field, and removes only the snapshotted events when the server
 * answers 200. Events added during the upload stay queued. Events from a failed upload also stay
 * queued, and they are sent again only after a later `addEvent` schedules a new task, because the
 * finally block clears the controller's `uploadTask`.
 */
package com.oblafen.service.probe;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class UploadTask extends TimerTask
{
	private final WeakReference	controller;

	UploadTask(final ProbeController c)
	{
		super();
		this.controller = new WeakReference(c);
	}

	@Override
	public void run()
	{
		Log.logMessage("ProbeController: UploadEventsTask: run");

		final ProbeController c = (ProbeController) controller.get();
		if (c == null)
		{
			// The controller has been collected, so there is nothing to send and no `uploadTask`
			// field to reset.
			return;
		}

		try
		{
			// The snapshot fixes which events this run covers, so events added while the post is
			// in flight are neither sent nor removed.
			final ProbeEvent[] upload_events = (ProbeEvent[]) c.events.toArray(new ProbeEvent[c.events.size()]);
			Log.logMessage("ProbeController: UploadEventsTask: run: uploading events count: ",
				Integer.valueOf(upload_events.length));

			final JSONObject jsObj = new JSONObject();

			jsObj.put("product", c.config.productName);
			jsObj.put("product_revision", c.config.productRevision);
			if (c.productVersion != null)
			{
				jsObj.put("product_version", c.productVersion);
			}

			// grab userid
			try
			{
				// `user_id` is optional; if the lookup throws, the report is still sent without
				// it.
				jsObj.put("user_id", ClientSession.getClient().getLocalUserUri());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			final JSONArray jevents = new JSONArray();
			for (int i = 0, size = upload_events.length; i < size; i++)
			{
				// A JSONException here sends the whole run to the outer catch, so nothing is
				// posted and every event stays queued.
				jevents.put(upload_events[i].toJson());
			}
			jsObj.put("events", jevents);

			Log.logMessage("ProbeController: uploadReport: See JSON body below");
			Log.logMessage(jsObj.toString());
			final boolean success = sendReport(jsObj);

			Log.logMessage("ProbeController: uploadReport: post success=", Boolean.valueOf(success));
			if (success)
			{
				// drop uploaded events
				for (int i = 0, size = upload_events.length; i < size; i++)
				{
					// `ProbeEvent` does not override equals, so removal matches by object identity
					// and cannot remove a different event that has the same contents.
					c.events.remove(upload_events[i]);
				}
			}
			Log.logMessage("ProbeController: UploadEventsTask: run: uploading success");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and on failure alike, so a later `addEvent` can always schedule a
			// fresh upload.
			c.uploadTask = null;
		}
	}

	public static boolean sendReport(final JSONObject jsObj)
	{
		boolean fPostSuccess = false;
		try
		{
			final List nameValuePairs = new ArrayList(2);
			// The form carries two fields: a fixed action and the report's JSON text.
			nameValuePairs.add(new BasicNameValuePair("Action", "post"));
			nameValuePairs.add(new BasicNameValuePair("events_report", jsObj.toString()));
			fPostSuccess = postForm(nameValuePairs);
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
		}
		return fPostSuccess;
	}

	private static boolean postForm(List nameValuePairs)
	{
		// Starts as true and becomes false on any status other than 200 or on any thrown error.
		boolean success = true;

		try
		{
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost("http://probe-reports.example/services/cap/eventssender.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			final HttpResponse response = httpclient.execute(httppost);
			Log.log("ProbeController: postData: response: ", response.getStatusLine().toString());

			final StatusLine statusLine = response.getStatusLine();
			final HttpEntity entity = response.getEntity();
			// The response body is read in full, then logged.
			final String responseReply = EntityUtils.toString(entity);
			Log.log("ProbeController: " + responseReply);

			// Only an exact 200 counts as success; for example, 201 or 204 makes `postForm` return
			// false, and the events stay queued.
			if (statusLine != null && statusLine.getStatusCode() == 200)
			{
			}
			else
			{
				success = false;
			}
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
			success = false;
		}

		return success;
	}
}
