/*
 * Stand-in for the Adobe AIR runtime's FREFunction, which no registry serves: a function that AIR
 * calls by name on an extension context.
 */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] arguments);
}
