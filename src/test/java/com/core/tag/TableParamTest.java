/*
 * Tests the TableParam tag against the "oracle" pool. Each test inserts parameter rows mapped to
 * one resource, renders the tag with a mock page context and checks the HTML for field order, rows
 * of four fields and the button placement. The file also checks how date items take defaults
 * shifted from today, and how TableTool.parseDate steps a date.
 */
package com.core.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.tag.page.ParamItem;
import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.MyConnPool;
import com.core.tag.util.TableTool;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class TableParamTest {

	/**
	 * Inserts fields + 1 parameters: ids resId0 to resId(fields-1) are text fields and the last
	 * one is a button. Each gets sort number i. Each call needs its own resId prefix, so that "b"
	 * and "c" in one test do not repeat a primary key.
	 */
	private static String render(String resId, int fields) throws Exception {
		Connection con = MyConnPool.getInstance().getConnection("oracle");
		for (int i = 0; i <= fields; i++) {
			String pkid = resId + i;
			DBUtil.execute(con, "insert into res_params (PKID, TID, TNAME, TDISTYPE) values (?, ?, ?, ?)", pkid, "f" + i, "n" + i, i < fields ? "text" : "button");
			DBUtil.execute(con, "insert into res_params_mapping values (?, ?, ?)", resId, pkid, i);
		}
		// The test connection is closed before rendering, so the tag must read the rows through a
		// connection of its own.
		con.close();
		TableParam tag = new TableParam();
		MockPageContext pc = TableTagTest.pageContext();
		tag.setPageContext(pc);
		tag.setResId(resId);
		tag.doStartTag();
		tag.doEndTag();
		return ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
	}

	@Test
	public void rendersTheResourceParamsInOrder() throws Exception {
		String html = render("a", 3);
		assertTrue(html, html.contains("<div id=\"myparams\" class=\"params\" >"));
		// f0, f1 and f2 appear in the order of their mapping sort numbers.
		assertTrue(html.indexOf("id=\"f0\"") < html.indexOf("id=\"f1\"") && html.indexOf("id=\"f1\"") < html.indexOf("id=\"f2\""));
		assertTrue(html.contains("<td><input type=\"button\" id=\"f3\""));
		assertTrue(html.contains("bindParam(\"myparams\");"));
	}

	@Test
	public void fourFieldsARowWithTheButtonsLast() throws Exception {
		String html = render("b", 5);
		// Splitting with limit -1 counts every "<tr>". With 5 text fields (four per row), the
		// fifth field and the button share a second row, and the button is right-aligned across
		// colspan 3.
		assertEquals(2, html.split("<tr>", -1).length - 1);
		assertTrue(html.contains("<td  align=\"right\"  colspan=\"3\"><input type=\"button\" id=\"f5\""));
		// With exactly 4 text fields the first row is full, so the button opens a second row on
		// its own.
		html = render("c", 4);
		assertEquals(2, html.split("<tr>", -1).length - 1);
		assertTrue(html.contains("</td></tr><tr><td><input type=\"button\" id=\"f4\" value=\"\"  />\n</td></tr></table>"));
	}

	/**
	 * Today shifted by the given number of days, for example day(-2) is two days ago, formatted
	 * with the same pattern the items use.
	 */
	private static String day(int shift) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, shift);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void dateDefaultsShiftFromToday() {
		ParamItem pi = new ParamItem();
		pi.setTid("d");
		pi.setTdisFormat("yyyy-MM-dd");
		pi.setTdistype("time_text");
		pi.setTendValInitRule(2);
		// An end rule of 2 on a time_text item yields the date two days before today as its value.
		assertTrue(new TableParam().createItem(pi).contains("value=\"" + day(-2) + "\""));

		pi.setTdistype("time_span");
		pi.setTendValInitRule(-1);
		pi.setTstartValInitRule(3);
		String html = new TableParam().createItem(pi);
		assertTrue(html, html.contains("value=\"" + day(3) + "\""));
		// For time_span, a start rule of 3 yields today plus 3 days. An end rule of -1 leaves the
		// end value empty and caps maxDate at today.
		assertTrue(html.endsWith("maxDate:'" + day(0) + "'})\" value=\"\"  />\n"));
	}

	@Test
	public void toolDatesStepByTheLowercaseMonthPattern() {
		// With lowercase "mm", the expectations step the day pattern by days (Jan 31 + 1 = Feb 1)
		// and the month pattern by months (2010-01 + 2 = 2010-03).
		assertEquals("2010-02-01", TableTool.parseDate("2010-01-31", "yyyy-mm-dd", 1));
		assertEquals("2010-03", TableTool.parseDate("2010-01", "yyyy-mm", 2));
	}
}
