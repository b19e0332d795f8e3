package com.oblafen.service.support;

/**
 * A debug report for CAP: who posts it, the stack config in use and the log files to attach.
 */
public class DebugPostInfo {
	/**
	 * Plain data with public fields; nothing here fills or checks them.
	 */
	public String primaryId;
	public String secondaryId;
	public String configValue;
	public String title;
	public String description;
	public String[] logFiles;
	public boolean attachLogs;
}
