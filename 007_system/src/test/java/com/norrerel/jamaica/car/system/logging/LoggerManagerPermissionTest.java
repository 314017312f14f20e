/*
 * Checks how LoggerManagerPermission handles its action string, and the order in which LogLevel
 * declares its constants. The tests expect "*" to stand for the single action "getLogger": the two
 * are equal, share a hash code and have the same text form. An unknown action such as "setLevel"
 * keeps an empty action list, which a permission holding an action implies, but which implies
 * nothing back.
 */
package com.norrerel.jamaica.car.system.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilePermission;

import org.junit.Test;

public class LoggerManagerPermissionTest {

	@Test
	public void getLoggerAndStarGrantTheSameAction() {
		LoggerManagerPermission get = new LoggerManagerPermission("getLogger");
		LoggerManagerPermission all = new LoggerManagerPermission("*");
		assertEquals(get, all);
		assertEquals(get.hashCode(), all.hashCode());
		assertTrue(all.implies(get));
		assertEquals("getLogger", all.getActions());
		assertEquals("(\"" + LoggerManagerPermission.class.getName() + "\" \"getLogger\")", all.toString());
		// Implication is expected to fail across permission classes, here against a file read.
		assertFalse(all.implies(new FilePermission("x", "read")));
	}

	@Test
	public void unknownActionGrantsNothing() {
		LoggerManagerPermission none = new LoggerManagerPermission("setLevel");
		LoggerManagerPermission get = new LoggerManagerPermission("GETLOGGER");
		assertEquals("", none.getActions());
		assertNotEquals(none, get);
		assertFalse(none.implies(get));
		assertTrue(get.implies(none));
	}

	@Test
	public void levelsRunFromFatalToTrace() {
		LogLevel[] levels = LogLevel.values();
		assertEquals(LogLevel.FATAL, levels[0]);
		assertEquals(LogLevel.TRACE, levels[levels.length - 1]);
		// Declaration order is severity order, so compareTo is negative for the more severe ERROR
		// against DEBUG.
		assertTrue(LogLevel.ERROR.compareTo(LogLevel.DEBUG) < 0);
	}
}
