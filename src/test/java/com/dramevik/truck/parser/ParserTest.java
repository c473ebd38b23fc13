/*
 * Checks that SimpleJsonParser.parser returns 1 only for a body that parses as JSON, filling
 * entity as it does, and that the parsers' shared gson instance reads LoginEntity and
 * OrderDetailEntity, whose test name says they hide superclass fields.
 */
package com.dramevik.truck.parser;

import static org.junit.Assert.assertEquals;

import com.dramevik.truck.entity.LoginEntity;
import com.dramevik.truck.entity.OrderDetailEntity;

import org.junit.Test;

public class ParserTest {

	@Test
	public void simpleParserGivesOneOnlyForJson() {
		SimpleJsonParser parser = new SimpleJsonParser();
		// A complete JSON body returns 1 and leaves the parsed msg in parser.entity.
		assertEquals(1, parser.parser("{\"status\":\"N\",\"msg\":\"请先登录\"}"));
		assertEquals("请先登录", parser.entity.msg);
		// An empty body, a truncated object and an HTML error page all return 0 instead of
		// throwing.
		assertEquals(0, parser.parser(""));
		assertEquals(0, parser.parser("{\"status\":"));
		assertEquals(0, parser.parser("<html>502</html>"));
	}

	@Test
	public void classesHidingSuperclassFieldsStillParse() {
		BaseJsonParser parser = new SimpleJsonParser();
		// The parser's own gson field is used instead of a new Gson, so the test covers the
		// configuration that instance carries.
		LoginEntity login = parser.gson.fromJson("{\"status\":\"N\",\"type\":\"1\",\"flag\":\"1\"}", LoginEntity.class);
		assertEquals("1", login.type);
		OrderDetailEntity order = parser.gson.fromJson("{\"data\":{\"billDate\":\"2016-05-01\",\"ordersn\":\"A1\"}}",
				OrderDetailEntity.class);
		assertEquals("2016-05-01", order.data.billDate);
		assertEquals("A1", order.data.ordersn);
	}
}
