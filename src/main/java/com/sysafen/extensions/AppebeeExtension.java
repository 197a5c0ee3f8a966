/*
 * Entry point the AIR runtime uses to obtain extension contexts; its lifecycle hooks are empty.
 */
package com.sysafen.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AppebeeExtension implements FREExtension {

	@Override
	public void dispose() {}

	@Override
	public void initialize() {}

	@Override
	public FREContext createContext(String contextType) {
		// contextType is ignored, so each call builds a fresh context.
		return new AppebeeExtensionContext();
	}

}
