/*
 * Stand-in for the Adobe AIR runtime's FREObject, which no registry serves: one AIR value as the
 * runtime hands it to an extension function. Only what the extension reads, and what a host needs
 * to make the values it passes.
 */
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	/** A value of another AIR type throws ClassCastException, as the runtime throws on a type mismatch. */
	public String getAsString() {
		return (String) value;
	}

	public int getAsInt() {
		return (Integer) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}
}
