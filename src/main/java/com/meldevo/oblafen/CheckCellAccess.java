/*
 * A timer task that waits for the high-priority cell route. Each run calls
 * NetworkAccessHelper.enableHiPriPart2 and acts on the result: 1 resumes sign-in with flags 0, 0
 * reports async error 1, and 2 keeps polling until the retry limit, which also reports error 1.
 * Each of these endings cancels the task so the timer stops running it.
 */
package com.meldevo.oblafen;

import android.os.Build;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class CheckCellAccess extends TimerTask
{
	private static final int MAX_RETRY_DEFAULT = 30;
	private static final int MAX_RETRY_HTC = 10;
	private final OblafenClientImpl parent;
	private int count;
	private final String url;
	private final int maxRetryAttempts;
	
	CheckCellAccess(String url, OblafenClientImpl parent, boolean isPyxosLimitIgnore)
	{
		super();
		
		this.count = 0;
		this.url = url;
		this.parent = parent;
		
		// The limit drops to 10 only when the manufacturer matches and isPyxosLimitIgnore is
		// false; otherwise it is 30.
		if ("HTC".equalsIgnoreCase(Build.MANUFACTURER) && !isPyxosLimitIgnore)
			this.maxRetryAttempts = MAX_RETRY_HTC;
		else
			this.maxRetryAttempts = MAX_RETRY_DEFAULT;		
	}

	@Override
	public void run()
	{
		
		count++;
		int enableHiPriPart2 = NetworkAccessHelper.enableHiPriPart2(parent.context, url);
		Log.logMessage("OblafenClient: CheckCellAccess: enableHiPriPart2=" + enableHiPriPart2);
		switch (enableHiPriPart2)
		{
		default:
			break;

		case 2:
			// The check is equality against the count incremented at the top of run, so with a
			// limit of 30 the thirtieth run aborts.
			if (count != maxRetryAttempts)
				break;
			Log.logMessage("OblafenClient: CheckCellAccess: reached count=" + count + ", aborting");
				
			this.cancel();
			this.parent.fireOnAsyncError(1);
			break;
		
		case 0:
			this.cancel();
			this.parent.fireOnAsyncError(1);
			break;
		
		case 1:
			this.cancel();
			this.parent.resumeSignin(0);
			break;				
		}
	}


}
