/*
 * A JSP body tag that, at its end tag, gets a list of ParamItem rows for resId from the data
 * source named by dsName and renders them as HTML form controls inside a div and table. createHtml
 * drives the layout: it puts non-button items four to a row and places every button in the last
 * row. createItem renders one item, and switches to its tabId variant when tabId is set. parseDate
 * fills date limits and defaults by shifting a date by days, months or years. The output ends with
 * a script call to bindParam that uses the same id as the outer div.
 */
package com.core.tag;

import com.core.tag.page.PagerDB;
import com.core.tag.page.ParamItem;
import com.core.tag.pagedb.MyConnPool;
import com.core.tag.util.SystemConstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TableParam extends BodyTagSupport {

	/**
	 * Used both as the outer div's id and as the argument to bindParam, so both always refer to
	 * the same element.
	 */
	private String id="myparams";
	private String resId;
	private String tabId;
	/**
	 * Selects which PagerDB MyConnPool hands out, and so which connection supplies the parameter
	 * rows.
	 */
	private String dsName=SystemConstant.DEFAULT_DS;

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}


	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	/**
	 * The body is buffered but never written here; only the markup from createHtml reaches the
	 * page.
	 */
	public int doStartTag() throws JspException {
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Any failure in createHtml, such as a database error, is printed and swallowed, so the page
	 * still renders with nothing for this tag.
	 */
	public int doEndTag() throws JspException {
		JspWriter writter = pageContext.getOut();
		try {
			writter.write(createHtml());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return EVAL_PAGE;
	}

	public String createHtml() throws Exception {
		StringBuffer sb = new StringBuffer();

		PagerDB pdb = MyConnPool.getInstance().getPagerDB(this.getDsName());
		List<ParamItem> list =new ParamItem().getParamsList(this.getResId(), pdb.getDs().getConnection());
		// A null or empty list gives an empty string, with no div and no bindParam call.
		if (list != null && list.size() > 0) {
			// 创建外层div
			sb.append("<div id=\""+this.getId()+"\" class=\"params\" >\n");
			// 创建table
			sb.append("<table>");
			// Counts only non-button items; this count decides when rows close and how the
			// trailing row is padded.
			int i = 0;
			StringBuffer rowsb = new StringBuffer();// 缓存一行4td
			for (ParamItem paramItem : list) {
				if (!paramItem.getTdistype().equalsIgnoreCase("button")) {
					i++;
					rowsb.append("\n<td>" + this.createItem(paramItem) + "</td>");
				}
				// Closes a row each time the count reaches a multiple of four; with five fields,
				// the first row closes at the fourth and the fifth is left in rowsb for the
				// trailing code.
				if (i % 4 == 0) {
					sb.append("<tr>" + rowsb + "</tr>");
					rowsb = new StringBuffer();
				}
			}

			// 循环按钮
			StringBuffer sbbtn = new StringBuffer();
			// All buttons are gathered into one string, which ends up in a single cell of the last
			// row.
			for (ParamItem paramItem : list) {
				if (paramItem.getTdistype().equalsIgnoreCase("button")) {
					sbbtn.append(this.createItem(paramItem));
				}
			}
			// With six fields, 6 % 4 = 2 and 6 > 4, so the last row gets two fields plus a
			// right-aligned button cell spanning 4 - 2 = 2 columns. With three fields, the buttons
			// get a plain cell. When the count is an exact multiple of four, the button cell is
			// inserted just before the final five characters, which are the last row's closing
			// tag.
			if (i % 4 != 0) {
				if (i > 4) {
					sb.append("<tr>" + rowsb + "<td " + " align=\"right\" "
							+ " colspan=\"" + (4 - i % 4) + "\">");
					sb.append(sbbtn + "</td>");
					sb.append("</tr>");
				} else {
					sb.append("<tr>" + rowsb);
					sb.append("<td>" + sbbtn + "</td>");
					sb.append("</tr>");
				}
			} else {
				// 按钮插入最后一行的</tr>之前
				sb.insert(sb.length() - 5, "<td>" + sbbtn + "</td>");
			}
			sb.append("</table>");
			sb.append("\n</div>");
			// 收尾输出
			sb.append("<script type=\"text/javascript\">\n");
			sb.append("bindParam(\"" + this.getId() + "\");\n");
			sb.append("</script>\n");
		}
		return sb.toString();
	}

	public String createItem(ParamItem pi) {
		// A non-empty tabId routes to the two-argument variant, so each control also carries
		// fortable and roletype attributes.
		if(this.getTabId()!=null && !this.getTabId().equals("")){
			return createItem(pi,this.getTabId());
		}
		// Flips the sign of the item's end rule through its setter. A stored 3 becomes -3, which
		// passes the <= 0 tests below and moves the end value back three units. A stored negative
		// becomes positive, so no end-based default is set.
		pi.setTendValInitRule(-pi.getTendValInitRule());
		StringBuffer sb = new StringBuffer();
		// The description serves as a leading label. A null description throws a
		// NullPointerException here.
		if (pi.getTdescription().length() > 0)
			sb.append(pi.getTdescription() + " ");
		if ("text".equalsIgnoreCase(pi.getTdistype())) {
			sb.append("<input type=\"text\" id=\"" + pi.getTid() + "\" name=\""
					+ pi.getTname() + "\" value=\"" + pi.getTinitVal()
					+ "\" />");
		} else if ("combo_box".equalsIgnoreCase(pi.getTdistype())) {
			sb.append("<select type=\"text\" id=\"" + pi.getTid() + "\" name=\""
					+ pi.getTname() + "\"" + " dsval=\""
					+ pi.getTdsVal() + "\" "
					+ " initval=\"" + pi.getTinitVal()+"\" " + " ></select>");
		} else if ("combo_tree".equalsIgnoreCase(pi.getTdistype())) {
			// The visible box has no name, so only the hidden hid_ field is submitted under the
			// item's name.
			sb.append("<input  id=\"" + pi.getTid()
					+ "\"  readonly=\"readonly\"  dsval=\"" + pi.getTdsVal()
					+ "\"  initval=\"" + pi.getTinitVal() + "\" />");
			sb.append("<input type=\"hidden\" id=\"hid_" + pi.getTid()
					+ "\" name=\"" + pi.getTname() + "\" />");
		} else if ("time_text".equalsIgnoreCase(pi.getTdistype())) {

			// 增加默认时间值处理
			String initvalue = "";
			// The default comes from the shifted end value when the flipped rule is <= 0.
			// Otherwise it comes from the start value, but only when the start rule is positive;
			// failing both, the field is left blank.
			if (pi.getTendValInitRule() <= 0){// 大于0不预置默认值
				initvalue = parseDate(pi.getTendVal(), pi.getTdisFormat(), pi
						.getTendValInitRule());
			} else {
				if (pi.getTstartValInitRule() > 0) {
					initvalue = parseDate(pi.getTstartVal(), pi.getTdisFormat(),
							pi.getTstartValInitRule());
				}
			}

			// minDate is the raw start value. maxDate is the end value passed through parseDate
			// with rule 0, which gives today when the end value is empty.
			sb.append("<input id=\"" + pi.getTid()+"\" name=\""+pi.getTname()+"\" "
					+ "style=\"width:80px;\" type=\"text\" "
					+ "onfocus=\"WdatePicker({dateFmt:'"
					+ pi.getTdisFormat()
					+ "',minDate:'"
					+ pi.getTstartVal()
					+ "',maxDate:'"
					+ parseDate(pi.getTendVal(), pi.getTdisFormat(), 0) + "'})\""
					+ " value=\"" + initvalue + "\"  />");
		} else if ("time_span".equalsIgnoreCase(pi.getTdistype())) {

			// 增加默认时间值处理
			String initvalue_min = "";
			String initvalue_max = "";
			// Unlike time_text, the two defaults are set independently: max from the end value and
			// min from the start value.
			if (pi.getTendValInitRule() <= 0){// 大于0不预置默认值
				initvalue_max = parseDate(pi.getTendVal(), pi.getTdisFormat(), pi
						.getTendValInitRule());
			}
			if (pi.getTstartValInitRule() > 0) {
				initvalue_min = parseDate(pi.getTstartVal(), pi.getTdisFormat(), pi
						.getTstartValInitRule());
			}

			// left is min
			sb.append("<input id=\"" + pi.getTid() + "_min\" style=\"width:80px;\" name=\""+pi.getTname()+"_min\" "
					+ "type=\"text\" "
					+ "onfocus=\"WdatePicker({dateFmt:'"
					+ pi.getTdisFormat()
					+ "',minDate:'"
					+ pi.getTstartVal()
					+ "',maxDate:'"
					+ parseDate(pi.getTendVal(), pi.getTdisFormat(), 0) + "'})\""
					+ " value=\"" + initvalue_min + "\"  />");
			sb.append(" ~ ");
			// right is max
			sb.append("<input id=\"" + pi.getTid()+"_max\" name=\""+pi.getTname()+"_max\" style=\"width:80px;\" "
					+ "type=\"text\" "
					+ "onfocus=\"WdatePicker({dateFmt:'"
					+ pi.getTdisFormat()
					+ "',minDate:'"
					+ pi.getTstartVal()
					+ "',maxDate:'"
					+ parseDate(pi.getTendVal(), pi.getTdisFormat(), 0) + "'})\""
					+ " value=\"" + initvalue_max + "\"  />");

		} else if ("button".equalsIgnoreCase(pi.getTdistype())) {
			// Replaces the label already appended, because the description becomes the button
			// caption instead.
			sb = new StringBuffer("");// 覆盖
			sb.append("<input type=\"button\" id=\"" + pi.getTid()
					+ "\" value=\"" + pi.getTdescription() + "\"  />");
		}
		// An unrecognised type yields only the label and this newline.
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Mirrors the one-argument form but tags each control with fortable set to tabid: fields get
	 * roletype param and buttons get roletype search. Here the visible combo_tree box is not
	 * readonly.
	 */
	public String createItem(ParamItem pi,String tabid) {
		// Same sign flip as the other variant, so rendering one item twice restores its original
		// rule.
		pi.setTendValInitRule(-pi.getTendValInitRule());
		StringBuffer sb = new StringBuffer();
		if (pi.getTdescription().length() > 0)
			sb.append(pi.getTdescription() + " ");
		if ("text".equalsIgnoreCase(pi.getTdistype())) {
			sb.append("<input type=\"text\" id=\"" + pi.getTid() + "\" name=\""
					+ pi.getTname() + "\" value=\"" + pi.getTinitVal()
					+ "\" fortable=\""+tabid+"\" "
					+ "  roletype=\"param\"  />");
		} else if ("combo_box".equalsIgnoreCase(pi.getTdistype())) {
			sb.append("<select type=\"text\" id=\"" + pi.getTid() + "\" name=\""
					+ pi.getTname() + "\"" + " dsval=\""
					+ pi.getTdsVal() + "\" "
					+ " initval=\"" + pi.getTinitVal()+"\" "
					+ " fortable=\""+tabid+"\" "
					+ "  roletype=\"param\" " 
					+ " ></select>");
		} else if ("combo_tree".equalsIgnoreCase(pi.getTdistype())) {
			sb.append("<input  id=\"" + pi.getTid()
					+ "\"   dsval=\"" + pi.getTdsVal()
					+ "\"  initval=\"" + pi.getTinitVal() + "\" />");
			// Only the hidden field is tagged, since it is the one that carries the name.
			sb.append("<input type=\"hidden\" id=\"hid_" + pi.getTid()
					+ "\" name=\"" + pi.getTname() + "\" fortable=\""+tabid+"\" "
					+ "  roletype=\"param\" />");
		} else if ("time_text".equalsIgnoreCase(pi.getTdistype())) {

			// 增加默认时间值处理
			String initvalue = "";
			if (pi.getTendValInitRule() <= 0){// 大于0不预置默认值
				initvalue = parseDate(pi.getTendVal(), pi.getTdisFormat(), pi
						.getTendValInitRule());
			} else {
				if (pi.getTstartValInitRule() > 0) {
					initvalue = parseDate(pi.getTstartVal(), pi.getTdisFormat(),
							pi.getTstartValInitRule());
				}
			}

			sb.append("<input id=\"" + pi.getTid()+"\" name=\""+pi.getTname()+"\" "
					+ "style=\"width:80px;\" type=\"text\" "
					+ "onfocus=\"WdatePicker({dateFmt:'"
					+ pi.getTdisFormat()
					+ "',minDate:'"
					+ pi.getTstartVal()
					+ "',maxDate:'"
					+ parseDate(pi.getTendVal(), pi.getTdisFormat(), 0) + "'})\""
					+ " value=\"" + initvalue + "\" fortable=\""+tabid+"\" "
					+ "  roletype=\"param\"  />");
		} else if ("time_span".equalsIgnoreCase(pi.getTdistype())) {

			// 增加默认时间值处理
			String initvalue_min = "";
			String initvalue_max = "";
			if (pi.getTendValInitRule() <= 0){// 大于0不预置默认值
				initvalue_max = parseDate(pi.getTendVal(), pi.getTdisFormat(), pi
						.getTendValInitRule());
			}
			if (pi.getTstartValInitRule() > 0) {
				initvalue_min = parseDate(pi.getTstartVal(), pi.getTdisFormat(), pi
						.getTstartValInitRule());
			}

			// left is min
			sb.append("<input id=\"" + pi.getTid() + "_min\" style=\"width:80px;\" name=\""+pi.getTname()+"_min\" "
					+ "type=\"text\" "
					+ "onfocus=\"WdatePicker({dateFmt:'"
					+ pi.getTdisFormat()
					+ "',minDate:'"
					+ pi.getTstartVal()
					+ "',maxDate:'"
					+ parseDate(pi.getTendVal(), pi.getTdisFormat(), 0) + "'})\""
					+ " value=\"" + initvalue_min + "\" fortable=\""+tabid+"\" "
					+ "  roletype=\"param\"  />");
			sb.append(" ~ ");
			// right is max
			sb.append("<input id=\"" + pi.getTid()+"_max\" name=\""+pi.getTname()+"_max\" style=\"width:80px;\" "
					+ "type=\"text\" "
					+ "onfocus=\"WdatePicker({dateFmt:'"
					+ pi.getTdisFormat()
					+ "',minDate:'"
					+ pi.getTstartVal()
					+ "',maxDate:'"
					+ parseDate(pi.getTendVal(), pi.getTdisFormat(), 0) + "'})\""
					+ " value=\"" + initvalue_max + "\" fortable=\""+tabid+"\" "
					+ "  roletype=\"param\"  />");

		} else if ("button".equalsIgnoreCase(pi.getTdistype())) {
			// Buttons are marked search rather than param, and are linked to the same tabid.
			sb = new StringBuffer("");// 覆盖
			sb.append("<input type=\"button\" id=\"" + pi.getTid()
					+ "\" value=\"" + pi.getTdescription() + "\" fortable=\""+tabid+"\" roletype=\"search\"   />");
		}
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Returns date, or the current time when date is empty, shifted by rule units and formatted
	 * back with fmt. It returns an empty string when parsing fails.
	 */
	public static String parseDate(String date, String fmt, int rule) {

		// Sits outside the try block, so a null or invalid pattern throws to the caller instead of
		// returning an empty string.
		SimpleDateFormat dd = new SimpleDateFormat(fmt);
		// Drops dashes, dots and slashes, so "yyyy-MM-dd" becomes "yyyyMMdd", which matches the
		// day case when compared without regard to case. A pattern with a time part matches no
		// case and is reformatted without a shift.
		String eqFmt = fmt.replaceAll("[-\\./]", "");

		Date edate;
		try {
			// The current time is formatted and then re-parsed, which trims it to the pattern's
			// precision before the shift.
			if (date == null || "".equals(date))
				date = dd.format(new Date());// 默认按照当前时间

			Calendar originalDate = Calendar.getInstance();
			originalDate.setTime(dd.parse(date));
			if ("yyyymmdd".equalsIgnoreCase(eqFmt))
				originalDate.add(Calendar.DAY_OF_YEAR, rule);
			else if ("yyyymm".equalsIgnoreCase(eqFmt))
				originalDate.add(Calendar.MONTH, rule);
			else if ("yyyy".equalsIgnoreCase(eqFmt))
				originalDate.add(Calendar.YEAR, rule);
			edate = originalDate.getTime();
			return dd.format(edate);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Quick check: the first line prints the stripped pattern, the second prints last year, and
	 * the third shifts 2010-03-01 by one day to 2010-03-02.
	 */
	public static void main(String[] args) {
		System.out.println("yyyy/MM/dd".replaceAll("[-\\./]", ""));

		System.out.println(parseDate(null, "yyyy", -1));
		System.out.println(parseDate("2010-03-01", "yyyy-MM-dd", 1));
	}
}
