/*
 * Tests how TableTool rewrites a keyed SQL before it runs. changeSqlParam turns :name parameters
 * into "?" placeholders and fills the Pager's paramObj. A #...# block becomes 1=1 when its
 * parameter is absent. A like block wraps its value in "%", and a missing required parameter
 * throws SQLException. changeSqlOrder swaps in the sort column only when it passes a pattern.
 * TableTool_bak is checked on its own block handling.
 */
package com.core.tag.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.core.tag.page.Pager;
import com.core.tag.page.TableTool_bak;

import java.sql.SQLException;

import org.junit.Test;

/**
 * The rules that paging rests on: how TableTool rewrites a keyed SQL before it runs.
 */
public class SqlRulesTest {
	private final TableTool tool = new TableTool();

	/**
	 * sqlParam is given as "name:value". An empty string gives no parameters.
	 */
	private Pager pager(String sqlParam) {
		Pager p = new Pager();
		p.setSqlParam(sqlParam);
		return p;
	}

	@Test
	public void absentOptionalParameterBecomesOneEqualsOne() throws SQLException {
		Pager p = pager("b:2");
		assertEquals("select * from t where 1=1 and b=?", tool.changeSqlParam(p, "select * from t where #a=:a# and b=:b"));
		// The value is bound as the string "2", not converted to a number.
		assertArrayEquals(new Object[] { "2" }, p.getParamObj());
	}

	@Test
	public void likeBlockWrapsItsValue() throws SQLException {
		Pager p = pager("name:ab");
		assertEquals("select * from t where name like ?", tool.changeSqlParam(p, "select * from t where #name like '%:name%'#"));
		assertArrayEquals(new Object[] { "%ab%" }, p.getParamObj());
	}

	@Test
	public void bakToolReplacesBlocksAsTextAndWrapsALikeOnItsOwnName() {
		Pager p = pager("name:ab");
		// The absent :a block becomes 1=1, while the like block binds "%ab%".
		assertEquals("select * from t where name like ? and 1=1", new TableTool_bak().changeSqlParam(p, "select * from t where #name like '%:name%'# and #(a)=:a#"));
		assertArrayEquals(new Object[] { "%ab%" }, p.getParamObj());
	}

	@Test(expected = SQLException.class)
	public void missingRequiredParameterThrows() throws SQLException {
		tool.changeSqlParam(pager(""), "select * from t where b=:b");
	}

	@Test
	public void sortColumnReplacesTheOrderOnlyWhenItPassesThePattern() {
		Pager p = pager("");
		p.setSortVal("desc");
		p.setSortCol("name");
		// Two spaces remain where the old order by was cut out. The expected text includes them.
		assertEquals("select * from t  order by name desc", tool.changeSqlOrder(p, "select * from t order by id"));
		p.setSortCol("name;drop table t");
		// A column with ";" fails the check, so the original SQL comes back unchanged.
		assertEquals("select * from t order by id", tool.changeSqlOrder(p, "select * from t order by id"));
	}
}
