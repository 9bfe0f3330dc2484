/*
 * Runs TagContextListener on a mock servlet context that points dbcfg and sqlcfg at classpath
 * files. It then checks that the "oracle" pool is loaded with its type and that the list_params
 * SQL was read and runs.
 */
package com.core.tag.util;

import static org.junit.Assert.assertEquals;

import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.MyConnPool;

import java.io.File;
import java.sql.Connection;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class TagContextListenerTest {

	@Test
	public void loadsThePoolsAndTheSqlFile() throws Exception {
		// the built classes stand for the deployed /WEB-INF/classes
		MockServletContext sc = new MockServletContext() {
			public String getRealPath(String path) {
				// "/WEB-INF/classes/dbconf.properties" resolves to
				// target/classes/dbconf.properties.
				return new File("target/classes", path.replace("/WEB-INF/classes/", "")).getAbsolutePath();
			}
		};
		sc.addInitParameter("dbcfg", "classpath:dbconf.properties");
		sc.addInitParameter("sqlcfg", "classpath:sqlquery.xml");

		new TagContextListener().contextInitialized(new ServletContextEvent(sc));

		assertEquals("oracle", MyConnPool.getInstance().getConnectionType("oracle"));
		Connection con = MyConnPool.getInstance().getConnection("oracle");
		// Dropping the # markers and putting the literal 'none' in place of :resid makes the SQL
		// run without bound parameters. No resource has that id, so 0 rows are expected.
		String sql = SystemConstant.get("list_params").replace("#", "").replace(":resid", "'none'");
		assertEquals(0, DBUtil.queryOneColList(con, sql).size());
	}
}
