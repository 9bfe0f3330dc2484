/*
 * Tests the TableTag against rows in the default data source. One-time setup inserts 25 rows and
 * registers two SQL keys. Each test configures a tag, renders it with doStartTag and doEndTag into
 * a fresh mock response, and counts parts of the HTML. The tests cover paging links, state left
 * over when a tag object is reused, sorting, hidden columns, truncation, selection columns and
 * export mode.
 */
package com.core.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.MyConnPool;
import com.core.tag.util.SystemConstant;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class TableTagTest {

	@BeforeClass
	public static void rows() throws Exception {
		Connection con = MyConnPool.getInstance().getConnection(SystemConstant.DEFAULT_DS);
		// k10 to k29 are 20 text rows and k30 to k34 are 5 button rows. With kind:text and 10 rows
		// a page, that makes 2 pages.
		for (int i = 10; i < 35; i++) {
			DBUtil.execute(con, "insert into res_params (PKID, TID, TDISTYPE) values (?, ?, ?)", "k" + i, "t" + i, i < 30 ? "text" : "button");
		}
		con.close();
		// tag_chk selects only k12, so exactly one checkbox should render checked. In tag_list the
		// #...# block is optional: it filters by :kind when the parameter is given and is dropped
		// otherwise, which gives all 25 rows.
		SystemConstant.put("tag_chk", "select pkid from res_params where pkid='k12'");
		SystemConstant.put("tag_list", "select t.PKID, t.TID from res_params t where #t.tdistype=:kind# order by t.pkid");
	}

	/**
	 * UTF-8 on the response lets getContentAsString return the Chinese labels intact. A new
	 * context per render keeps output from separate renders apart.
	 */
	public static MockPageContext pageContext() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response);
	}

	static String render(TableTag tag) throws Exception {
		return render(tag, pageContext());
	}

	static String render(TableTag tag, MockPageContext pc) throws Exception {
		tag.setPageContext(pc);
		tag.doStartTag();
		tag.doEndTag();
		return ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
	}

	static TableTag tag(String pageIndex) {
		TableTag tag = new TableTag();
		tag.setSqlKey("tag_list");
		tag.setSqlParam("kind:text");
		tag.setColPK("pkid");
		tag.setActionCol("edit:编辑");
		tag.setExpBtn("xls");
		tag.setPageSize("10");
		tag.setPageIndex(pageIndex);
		return tag;
	}

	/**
	 * Pattern.quote lets parts that contain regex characters be counted literally. The limit -1
	 * keeps trailing empty pieces, so a match at the very end still counts.
	 */
	private static int count(String html, String part) {
		return html.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void rendersThePageWithItsLinks() throws Exception {
		String html = render(tag("2"));
		assertEquals(10, count(html, "<tr  pkid="));
		assertTrue(html.contains("pkid=\"k20\""));
		assertTrue(html.contains("当前第&nbsp;2/2&nbsp;页") && html.contains("共&nbsp;20&nbsp;行"));
		assertTrue(html.contains("<a id=\"page_first\" value=\"1\">") && html.contains("<a id=\"page_prev\" value=\"1\">"));
		// On the last page (2 of 2) the next and last links carry 0, while first and prev point to
		// page 1.
		assertTrue(html.contains("<a id=\"page_next\" value=\"0\">") && html.contains("<a id=\"page_last\"  value=\"0\">"));
		for (String id : new String[] { "page_first", "page_prev", "page_next", "page_last" }) {
			assertEquals(id, 1, count(html, "id=\"" + id + "\""));
		}
	}

	@Test
	public void firstPageLinksCarryNoTarget() throws Exception {
		String html = render(tag("1"));
		assertTrue(html.contains("<a id=\"page_first\" value=\"0\">") && html.contains("<a id=\"page_prev\" value=\"0\">"));
		// On page 1 the first and prev links carry 0, while next and last point to page 2.
		assertTrue(html.contains("<a id=\"page_next\" value=\"2\">") && html.contains("<a id=\"page_last\"  value=\"2\">"));
	}

	@Test
	public void reusedTagKeepsNothingFromTheEarlierRequest() throws Exception {
		TableTag tag = tag("1");
		tag.setSelectRowBtn("1");
		tag.setCheckSqlKey("tag_chk");
		// The first render sets the checked rows. Later renders must not keep them, or the 25 rows
		// returned once kind is cleared.
		assertEquals(1, count(render(tag), "type=\"checkbox\" checked"));
		tag.setCheckSqlKey("");
		tag.setSqlParam("");
		String html = render(tag);
		assertTrue(html.contains("共&nbsp;25&nbsp;行"));
		assertFalse(html.contains("checked"));
		tag.setSqlKey("no_such_key");
		// An unknown SQL key renders nothing.
		assertEquals("", render(tag));
		tag.setSqlKey("tag_list");
		tag.setSqlScope("session");
		MockPageContext pc = pageContext();
		((MockHttpServletRequest) pc.getRequest()).getSession().setAttribute("tag_list", SystemConstant.get("tag_list"));
		// With sqlScope "session", the SQL text is read from the session attribute named by
		// sqlKey. A fresh context without that attribute renders empty.
		assertTrue(render(tag, pc).contains("共&nbsp;25&nbsp;行"));
		assertEquals("", render(tag));
	}

	@Test
	public void attributesFromRequestValuesCompareByContent() throws Exception {
		TableTag tag = tag("1");
		// new String gives instances that are not interned, so the tag's checks pass only if they
		// compare content rather than references.
		tag.setExpDoc(new String(""));
		tag.setIsSort(new String("true"));
		tag.setSortCol("tid");
		tag.setSortVal("desc");
		String html = render(tag);
		assertTrue(html.contains("tooldiv") && html.contains("actionlink"));
		// Sorting by tid descending puts t29 before t28 on page 1.
		assertTrue(html.indexOf("pkid=\"k29\"") > 0 && html.indexOf("pkid=\"k29\"") < html.indexOf("pkid=\"k28\""));
		tag.setFirstShow(new String("false"));
		html = render(tag);
		// firstShow "false" hides the table and renders no data rows.
		assertTrue(html.contains("style=\"display:none;\"") && !html.contains("<tr  pkid="));
	}

	@Test
	public void hiddenFirstColumnAndValuesOfMaxLength() throws Exception {
		TableTag tag = tag("1");
		tag.setHidCols("pkid");
		// Hiding pkid makes tid the first visible header, so it takes class "first".
		assertTrue(render(tag).contains("<th class=\"first\" cname=\"tid\""));
		tag.setHidCols("");
		tag.setMaxLength("3");
		String html = render(tag);
		// "t11" is exactly 3 characters, so a maxLength of 3 leaves it whole and adds no ellipsis.
		assertTrue(html.contains(">t11</td>") && !html.contains("..."));
	}

	@Test
	public void selectColumnIsCheckboxOrRadio() throws Exception {
		TableTag tag = tag("1");
		tag.setSelectRowBtn("1");
		String html = render(tag);
		assertTrue(html.contains("id=\"myTable_checkall\" type=\"checkbox\""));
		// Mode "1" gives a check-all box plus one checkbox per row. Mode "2" gives a "选择" header
		// and one radio per row.
		assertEquals(10, count(html, "_chk_item"));
		tag.setSelectRowBtn("2");
		html = render(tag);
		assertTrue(html.contains("<th class=\"first\"  scope=\"col\" >选择</th>"));
		assertEquals(10, count(html, "type=\"radio\""));
	}

	@Test
	public void exportShowsAllRowsWithoutToolsOrPaging() throws Exception {
		TableTag tag = tag("1");
		tag.setExpDoc("xls");
		String html = render(tag);
		// Export renders all 20 matching rows instead of one page of 10, without the tool, paging,
		// row-data or action parts.
		assertEquals(20, count(html, "<tr  >"));
		for (String part : new String[] { "tooldiv", "pagingdiv", "rowdata", "actionlink", "class=\"static\"" }) {
			assertFalse(part, html.contains(part));
		}
	}
}
