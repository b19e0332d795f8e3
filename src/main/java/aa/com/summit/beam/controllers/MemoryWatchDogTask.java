/*
 * Logs this process's memory use every 30 seconds until running is set to false. It first finds
 * its own pid by matching processName against the running app processes. It then loops, reading
 * private dirty memory, native heap size and the device's available memory.
 */
package aa.com.summit.beam.controllers;

import android.app.ActivityManager;
import android.os.Debug;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class MemoryWatchDogTask extends DelayedTask {
	private final ActivityManager activityManager;
	public boolean running = true;
	private final String processName;
	
	MemoryWatchDogTask(ActivityManager am, String name){
		activityManager = am;
		processName = name;
	}

	@Override
	public void doRun() {
		Log.log("MemoryUsageWatchDog: memoryClass=", activityManager.getMemoryClass());
		// A value of 0 means no process matched, so the loop is skipped and only the end message
		// is logged. If several processes match, the last one wins.
		int myPid = 0;
		for(ActivityManager.RunningAppProcessInfo pInfo:activityManager.getRunningAppProcesses()){
			if(processName.equals(pInfo.processName)){
				myPid = pInfo.pid;
			}
		}
		Log.log("MemoryUsageWatchDog: myPid=", myPid);
		if(myPid > 0){
			int[] pids = new int[1];
			pids[0] = myPid;
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			// Clearing running ends the loop only after the current sleep finishes, up to 30
			// seconds later. An interrupt is ignored and does not end the loop.
			while(running){
				Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(pids);
				if(memInfo.length > 0){
					Debug.MemoryInfo dmi = memInfo[0];
					int totalDirty = dmi.getTotalPrivateDirty();
					dmi.getTotalSharedDirty();
					int dalvikDirty = dmi.dalvikPrivateDirty;
					int nativeDirty = dmi.nativePrivateDirty;
					long nativeHeap = Debug.getNativeHeapSize();
					activityManager.getMemoryInfo(mi);
					long availMem = mi.availMem;
					Log.log("MemoryUsageWatchDog: total dirty=", totalDirty, ", dalvik dirty=", dalvikDirty, ", native mem=", nativeDirty, ", nativeHeap=", nativeHeap, ", available mem=", availMem);
				}
				try{
					Thread.sleep(30000);
				}catch(InterruptedException e){
				}
			}
		}
		Log.log("MemoryUsageWatchDog: thread ended");
	}
}
