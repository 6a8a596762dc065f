/*
 * Packs an id, strings, a long, a boolean and a list, then parses the data back and checks each
 * value.
 */
package com.framework.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class PPackPParseTest {

	@Test
	public void packedDataParsesBack() {
		PPack pack = new PPack();
		pack.pushInt(ProtocalCommon.PROTOCAL_ID, 0x6006);
		pack.pushStr("name", "宝贝");
		// A null string reads back as "", the same as a key that was never pushed.
		pack.pushStr("empty", null);
		pack.pushLong("time", 1234567890123L);
		pack.pushBoolean("ok", true);
		pack.packList("list", Arrays.asList("a", "", "c"), new IPackObject() {
			public void packObject(Object obj, PPack item) {
				// The result [a, c] shows that a list element which packs nothing does not come
				// back as an item.
				if (!"".equals(obj))
					item.pushStr("v", (String) obj);
			}
		});

		PParse parse = new PParse(pack.getData());
		assertEquals(0x6006, parse.getHeader());
		assertEquals("宝贝", parse.popString("name"));
		assertEquals("", parse.popString("empty"));
		assertEquals("", parse.popString("missing"));
		assertEquals(1234567890123L, parse.popLong("time"));
		assertTrue(parse.popBoolean("ok"));
		ArrayList list = parse.parseList("list", new IParseObject() {
			public Object parseObject(PParse item) {
				return item.popString("v");
			}
		});
		assertEquals("[a, c]", list.toString());
	}
}
