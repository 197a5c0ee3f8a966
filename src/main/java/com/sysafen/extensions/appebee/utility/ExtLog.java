package com.sysafen.extensions.appebee.utility;

import android.util.Log;

/**
 * Static logger shared by the whole extension; every level writes under the tag "ANE." plus tag,
 * e.g. "ANE.AppebeeExtension".
 */
public class ExtLog {
	/**
	 * Logging enabled?
	 */
    public static boolean enabled = true;
    public static String tag = "AppebeeExtension";
    
    /**
     * This method logs a message using the <code>DEBUG</code> log level to the
     * Android trace output.
     * 
     * @param message
     *            message.
     */
    public static void debug(String... message) {
    	if (enabled)
    		Log.d("ANE." + tag, joinStrings(message, " "));
    }
    
    /**
     * This method logs a message using the <code>WARN</code> log level to the
     * Android trace output.
     * 
     * @param message
     *            message.
     */
    public static void warn(String... message) {
    	if (enabled)
    		Log.w("ANE." + tag, joinStrings(message, " "));
    }
    
    /**
     * This method logs a message using the <code>ERROR</code> log level to the
     * Android trace output.
     * 
     * @param message
     *            message.
     */
    public static void error(String... message) {
    	if (enabled)
    		Log.e("ANE." + tag, joinStrings(message, " "));
    }
    
    /**
     * This method logs a message using the <code>INFO</code> log level to the
     * Android trace output.
     * 
     * @param message
     *            message.
     */
    public static void info(String... message) {
    	if (enabled)
    		Log.i("ANE." + tag, joinStrings(message, " "));
    }
    
    /**
     * This method logs a message using the <code>VERBOSE</code> log level to the
     * Android trace output.
     * 
     * @param message
     *            message.
     */
    public static void verbose(String... message) {
    	if (enabled)
    		Log.v("ANE." + tag, joinStrings(message, " "));
    }
    
	/**
	 * Joins with the delimiter between items only, e.g. {"a","b"} gives "a b"; an empty array
	 * gives "".
	 */
	private static String joinStrings(String[] s, String delimiter) {
	    StringBuilder builder = new StringBuilder();
	    for(int i=0; i<s.length; i++) {
	    	builder.append(s[i]);
	    	// Stops before the last item so no trailing delimiter is added.
	    	if (i == (s.length - 1))
	    		break;
	    	
	        builder.append(delimiter);
	    }
	    
	    return builder.toString();
	}
}
