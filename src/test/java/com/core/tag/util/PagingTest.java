package com.core.tag.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.tag.page.Pager;
import com.core.tag.page.PagerDB;
import com.core.tag.pagedb.DBUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A keyed SQL with an optional #...# block and a bound :name parameter, paged as TableTag pages it,
 * on each database type: oracle and mssql on H2's Oracle and MSSQLServer modes, mysql on MariaDB
 * (scripts/mariadb.sh; -Dmysql.url, -Dmysql.user and -Dmysql.password point elsewhere).
 */
public class PagingTest {

	// 30 rows; dept y holds the 20 ids that 3 does not divide: page 2 of 7 is ids 11 to 20
	private void checkPage2(String dbType, Connection con, String... colNames) throws Exception {
		// Dropping first keeps reruns against a lasting MariaDB database from meeting old rows.
		DBUtil.execute(con, "drop table if exists emp");
		DBUtil.execute(con, "create table emp (id int, name varchar(20), dept varchar(10))");
		for (int i = 1; i <= 30; i++) {
			DBUtil.execute(con, "insert into emp values (?, ?, ?)", i, "n" + i, i % 3 == 0 ? "x" : "y");
		}
		Pager p = new Pager();
		p.setExeSql("select id, name from emp where #dept=:dept# order by id");
		p.setSqlParam("dept:y");
		p.setPageSize("7");
		p.setPageIndex("2");
		PagerDB pd = new PagerDB();
		// Only dbType is set. It picks the paging syntax, and the caller supplies the connection.
		pd.setDbType(dbType);

		new TableTool().getData(p, pd, con);

		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> row : p.getListMap()) {
			ids.add(((Number) row.get("id")).intValue());
		}
		assertEquals(Arrays.asList(11, 13, 14, 16, 17, 19, 20), ids);
		assertEquals(20, p.getRowTotal());
		// 20 rows in pages of 7 split 7, 7 and 6, so 3 pages.
		assertEquals(3, p.getPageTotal());
		List<String> names = new ArrayList<String>();
		for (String name : p.getListColNames()) {
			names.add(name.toLowerCase());
		}
		// The Oracle wrapper adds rownum_ to the column names.
		assertEquals(Arrays.asList(colNames), names);
	}

	@Test
	public void failedQueryClosesItsConnection() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:paging;MODE=Oracle", "sa", "");
		Pager p = new Pager();
		p.setExeSql("select id from no_such_table");
		try {
			new TableTool().getData(p, new PagerDB(), con);
			fail();
		} catch (SQLException e) {
			// getData closes the connection it was given even when the query fails.
			assertTrue(con.isClosed());
		}
	}

	@Test
	public void oraclePagesByRownum() throws Exception {
		checkPage2("oracle", DriverManager.getConnection("jdbc:h2:mem:paging;MODE=Oracle", "sa", ""), "id", "name", "rownum_");
	}

	@Test
	public void mssqlPagesByOffsetFetch() throws Exception {
		checkPage2("mssql", DriverManager.getConnection("jdbc:h2:mem:paging;MODE=MSSQLServer", "sa", ""), "id", "name");
	}

	@Test
	public void mysqlPagesByLimit() throws Exception {
		checkPage2("mysql", DriverManager.getConnection(System.getProperty("mysql.url", "jdbc:mysql://localhost:3306/tagtest"),
				System.getProperty("mysql.user", "tag"), System.getProperty("mysql.password", "tag")), "id", "name");
	}
}
