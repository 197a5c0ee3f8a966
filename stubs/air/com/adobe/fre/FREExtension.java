/*
 * Stand-in for the Adobe AIR runtime's FREExtension, which no registry serves: the class that AIR
 * loads for a native extension and asks for contexts.
 */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
