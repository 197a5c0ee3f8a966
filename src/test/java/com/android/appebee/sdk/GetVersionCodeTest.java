/*
 * Checks that GetVersionCode.main prints exactly 1.3.14 by pointing System.out at a buffer. The
 * finally block puts the real stream back even if main throws.
 */
package com.android.appebee.sdk;

import static org.junit.Assert.assertEquals;

import air.com.differencegames.ho20k.GetVersionCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {
	@Test
	public void printsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1.3.14", buf.toString().trim());
	}
}
