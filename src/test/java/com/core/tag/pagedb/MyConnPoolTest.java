/*
 * Registers an extra in-memory H2 pool at runtime and checks that it serves connections, and that
 * a TableTag named after it runs a keyed query through it. Adding a second pool with the same name
 * must throw "添加连接池失败".
 */
package com.core.tag.pagedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.tag.TableTag;
import com.core.tag.TableTagTest;
import com.core.tag.page.PagerDB;
import com.core.tag.util.SystemConstant;

import java.sql.Connection;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class MyConnPoolTest {

	/**
	 * Sets every connection setting, so no getter falls back to an already loaded pool.
	 */
	private static PagerDB h2(String name) {
		PagerDB pdb = new PagerDB();
		pdb.setDbName(name);
		pdb.setDbType("oracle");
		// In H2, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
		// closes, so the table made here is still there for the tag.
		pdb.setDbUrl("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		pdb.setDbUser("sa");
		pdb.setDbPass("");
		return pdb;
	}

	@Test
	public void addedPoolServesConnectionsAndTables() throws Exception {
		MyConnPool pool = MyConnPool.getInstance();
		pool.addDsPool(h2("extra"));
		Connection con = pool.getConnection("extra");
		DBUtil.execute(con, "create table city (name varchar(20))");
		DBUtil.execute(con, "insert into city values (?)", "杭州");
		con.close();
		SystemConstant.put("extra_city", "select name from city");

		TableTag tag = new TableTag();
		tag.setDsName("extra");
		tag.setSqlKey("extra_city");
		MockPageContext pc = TableTagTest.pageContext();
		tag.setPageContext(pc);
		tag.doStartTag();
		tag.doEndTag();
		String html = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		assertTrue(html, html.contains(">杭州</td>") && html.contains("共&nbsp;1&nbsp;行"));

		try {
			// The name "extra" is already registered, so this call must throw.
			pool.addDsPool(h2("extra"));
			fail();
		} catch (Exception e) {
			assertEquals("添加连接池失败", e.getMessage());
		}
	}
}
