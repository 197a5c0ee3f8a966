/*
 * Maps the names an AIR caller looks up to the extension's two native functions. getFunctions
 * builds a new HashMap on every call, and dispose has nothing to release.
 */
package com.sysafen.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.sysafen.extensions.appebee.SetLoggingFunction;
import com.sysafen.extensions.appebee.ShowAdFunction;

import java.util.HashMap;
import java.util.Map;

public class AppebeeExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("showAd", new ShowAdFunction());
		functions.put("setLogging", new SetLoggingFunction());
		return functions;
	}

	@Override
	public void dispose() {}

}
