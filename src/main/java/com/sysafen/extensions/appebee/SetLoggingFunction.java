/*
 * Native function that sets the shared ExtLog.enabled flag from a single boolean argument passed
 * from ActionScript.
 */
package com.sysafen.extensions.appebee;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.extensions.appebee.utility.ExtLog;

public class SetLoggingFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] arguments) {
		// Any other argument count is ignored and leaves logging unchanged.
		if (arguments.length == 1) {
			try {
				ExtLog.enabled = arguments[0].getAsBool();
				// Only enabling is announced, because once disabled ExtLog suppresses its own
				// messages.
				if (ExtLog.enabled)
					ExtLog.info("Debug logging enabled");
			} catch (Exception e) {
				ExtLog.error("SetLoggingFunction: Failed to change logging mode:", e.getMessage());
			} 
		}
		return null;
	}

}
