/*
 * Runs Test.main with System.out captured as UTF-8 and matches the exact output: message list,
 * pass flag, then the message line ending in \n plus the line separator.
 */
package com.lanterex.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ProgramTest {

	/**
	 * Qualified because Test in this package names the program under test.
	 */
	@org.junit.Test
	public void printsTheStudentsMessagesPassFlagAndMessageLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String message = "[学号 - 超出允许的最大值: 10]";
		assertEquals(message + "false" + message + "\n" + System.lineSeparator(), buffer.toString("UTF-8"));
	}
}
