/*
 * Checks that ExceptionUtil walks the cause chain to its last link for the exception, its message
 * and its class name.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

public class ExceptionUtilTest {

	@Test
	public void followsTheCausesToTheInnermost() {
		IOException root = new IOException("disk");
		Exception outer = new RuntimeException("outer", new IllegalStateException("middle", root));
		assertSame(root, ExceptionUtil.getRootCause(outer));
		assertEquals("disk", ExceptionUtil.getRootCauseMessage(outer));
		assertEquals(IOException.class.getName(), ExceptionUtil.getRootCauseClass(outer));
		// An exception with no cause counts as its own root.
		assertSame(root, ExceptionUtil.getRootCause(root));
	}
}
