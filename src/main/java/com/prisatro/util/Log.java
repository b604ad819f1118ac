package com.prisatro.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static access to the Tango log api.
 */
public class Log extends LogModule {
	// Log severity constants.
	public final static int trace = 1;
	public final static int debug = 2;
	public final static int info  = 4;
	public final static int warn  = 8;
	public final static int error = 16;
	public final static int fatal = 32;
	
	/**
	 * Chooses where the level methods below send text: the native log when true, the Android
	 * system log when false, which is the default.
	 */
	public static void setUseTangoLogs(boolean useTangoLogs) {
		m_useTangoLogs = useTangoLogs;
	}
	
	/**
	 * Every level method returns 1 whether or not the message was written.
	 */
	public static int v(int tag, String str) 
	{
		logTangoOrSystem(trace, tag, str);
		return 1;
	}
	
	public static int d(int tag, String str) 
	{
		logTangoOrSystem(debug, tag, str);
		return 1;
	}
	
	public static int i(int tag, String str) 
	{
		logTangoOrSystem(info, tag, str);
		return 1;
	}
	
	public static int w(int tag, String str) 
	{
		logTangoOrSystem(warn, tag, str);
		return 1;
	}
	
	public static int e(int tag, String str) 
	{
		logTangoOrSystem(error, tag, str);
		return 1;
	}
	
	public static int v(int tag, String str, Throwable tr) 
	{
		// The stack trace follows the message text directly, with no separator added between them.
		StringBuilder sb = addExceptionInfo(str, tr);

		logTangoOrSystem(trace, tag, sb.toString());
		return 1;
	}
	
	public static int d(int tag, String str, Throwable tr) 
	{
		StringBuilder sb = addExceptionInfo(str, tr);

		logTangoOrSystem(debug, tag, sb.toString());
		return 1;
	}
	
	public static int i(int tag, String str, Throwable tr) 
	{
		StringBuilder sb = addExceptionInfo(str, tr);

		logTangoOrSystem(info, tag, sb.toString());
		return 1;
	}
	
	public static int w(int tag, String str, Throwable tr) 
	{
		StringBuilder sb = addExceptionInfo(str, tr);

		logTangoOrSystem(warn, tag, sb.toString());
		return 1;
	}
	
	public static int e(int tag, String str, Throwable tr) 
	{
		StringBuilder sb = addExceptionInfo(str, tr);

		logTangoOrSystem(error, tag, sb.toString());
		return 1;
	}
	
	// String-tagged messages are logged under module id 193.
	public static int v(String tag, String msg) {
		// The string tag is folded into the text, so tag "Net" with msg "up" is logged as "Net :
		// up".
		return v(193, tag + " : " + msg);
	}

	public static int d(String tag, String msg) {
		return d(193, tag + " : " + msg);
	}

	public static int i(String tag, String msg) {
		return i(193, tag + " : " + msg);
	}

	public static int w(String tag, String msg) {
		return w(193, tag + " : " + msg);
	}

	public static int e(String tag, String msg) {
		return e(193, tag + " : " + msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return v(193, tag + " : " + msg, tr);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return d(193, tag + " : " + msg, tr);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return i(193, tag + " : " + msg, tr);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return w(193, tag + " : " + msg, tr);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return e(193, tag + " : " + msg, tr);
	}
	

	
	/**
	 * Adds a log writer.
	 * 
	 * @return true if addition was successful, false otherwise
	 */
	public native static boolean addWriter(String tag);


	/**
	 * Removes a log writer.
	 * 
	 * @param tag Should be the same as the one passed to addWriter()
	 * @return true if removal was successful, false otherwise
	 */
	public native static boolean removeWriter(String tag);


	/**
	 * Compresses specified file to .gz format.
	 *   
	 * @param filename Input file to compress
	 * @param gzfilename Output gz file
	 * @return true in case of success and false otherwise 
	 */
	public native static boolean gzCompressFile(String filename, String gzfilename, int chmod);
	
	
	/**
	 * Logs a message with the given severity to the specified tag
	 */
	public static native void log(int severity, int tag, String msg);

	/*
	 * logs a message at a default log level to the specified tag
	 */
	public static void log(int tag, String msg) 
	{
		// Goes straight to the native log at info level, whatever setUseTangoLogs chose.
		log(info, tag, msg);
	}
	
	/**
	 * A null message or null throwable is skipped, so both null gives an empty builder.
	 */
	protected static StringBuilder addExceptionInfo(String str, Throwable tr) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			sb.append(str);
		}
		if (tr != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			String stack = sw.toString();
			pw.close();
			
			sb.append(stack);
		}
		return sb;
	}
	
	private static void logTangoOrSystem(int severity, int tag, String str) {
		if (m_useTangoLogs) {
			log(severity, tag, str);
		} else {
			int severityAndroid = severity2androidPriority(severity);
			// Every fallback line uses the Android tag "Tango" plus the module id, e.g. "moduleId:
			// 193 : Net : up".
			AndroidUtilLogUnhider.println(severityAndroid, "Tango", "moduleId: " + tag + " : " + str);
		}
	}
	
	private static int severity2androidPriority(int severity) {
		// Any severity other than the six constants, including combined bits such as 3, falls back
		// to ERROR.
		int priority = android.util.Log.ERROR;
		switch (severity) {
			case trace: priority = android.util.Log.VERBOSE; break;
			case debug: priority = android.util.Log.DEBUG; break;
			case info: priority = android.util.Log.INFO; break;
			case warn: priority = android.util.Log.WARN; break;
			case error: priority = android.util.Log.ERROR; break;
			// fatal maps to ASSERT, the highest Android priority.
			case fatal: priority = android.util.Log.ASSERT; break;
		}
		return priority;
	}
	
	// private data
	private static boolean m_useTangoLogs = false;
}
