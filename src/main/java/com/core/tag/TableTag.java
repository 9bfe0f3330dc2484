/*
 * Renders a database-backed HTML table from a JSP body tag. doStartTag calls TableTagInit, which
 * copies the tag attributes into a new Pager and names the data source on pdb; loadSql then puts
 * the SQL text into that Pager. doEndTag writes the result of creatHtml. creatHtml takes a PagerDB
 * from MyConnPool by name and fills the data through TableTool.getData unless firstShow is
 * "false". It then builds the toolbar, header, rows, hidden inputs and paging links from the
 * fields p and pdb, which every builder method reads, so these methods work only after
 * TableTagInit has run.
 */
package com.core.tag;

import com.core.tag.page.Pager;
import com.core.tag.page.PagerDB;
import com.core.tag.pagedb.MyConnPool;
import com.core.tag.util.SystemConstant;
import com.core.tag.util.TableTool;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.sf.json.JSONObject;

/**
 * Every attribute is kept as a String and tested against string literals, so a value such as
 * "TRUE" for isSort fails the case-sensitive checks even where others use equalsIgnoreCase.
 */
public class TableTag extends BodyTagSupport {
	private String tableName = "myTable";// 表格名称，也用作页面上表格div的id
	private String firstShow = "true";// 是否初始加载数据 ，false为页面显示时数据不显示；true 为页面显示时数据显示

	private String headCols = "";// 表头列名的名称配置
	private String hidCols = "";// 需要隐藏的字段
	private String actionCol = "";// 需要添加在表格上的操作项
	private String colPK = "";// 表格主键字段，用于标示行记录，需要提前设定各行记录的唯一值

	private String isRowNum = "false";// 是否显示行号 true false
	/**
	 * isSetCheckBtn and isSetRadioBtn test exactly "1" and "2"; any other value renders no
	 * selector column in either the header or the rows.
	 */
	private String selectRowBtn = "0";// 是否显示行检查框 0 没有选择框；1可多选；2单选
	private String checkSqlKey = "";// 如果选择了行选择框，各行的选择框选中的检查条件

	private String sqlKey = "";// 数据查询的sql串的key
	private String sqlScope = "";// sql读取的范围：session，否则从配置中读取
	private String sqlParam = "";// 数据查询的参数，sql串中与之对应的参数值

	private String dynamicParam = "";// 包含在sqlParam中的动态查询参数，如果没有动态字段，该项值可为空
	/**
	 * A non-empty value makes TableTagInit blank colPK, expBtn, selectRowBtn and actionCol before
	 * they are copied into the Pager.
	 */
	private String expDoc = "";// 表格导出文档类型，设置后关闭表格的其他功能
	private String hidParams = "";
	private String expBtn = "";// 表格工具条上的导出按钮设置，以逗号分隔
	private String sortCol = "";// 表格排序列名称
	private String sortVal = "asc";// 排序，asc 升序 desc降序
	/**
	 * These three class names are written as the whole class attribute of a sortable header, and
	 * the first-column logic in createTableHeadHtml rewrites that exact text.
	 */
	static String SORT_CLASS = "tablesorter-header";// 排序classname
	static String SORT_DESC = "tablesorter-headerDesc";// 降序classname
	static String SORT_ASC = "tablesorter-headerAsc";// 升序classname
	private String reqSortCols = "";// 允许进行排序的列名称 col1,col2,...
	private String isSort = "false";// 是否可进行排序

	/**
	 * Parsed with Integer.parseInt for every body cell, so a non-numeric value throws while rows
	 * are being built.
	 */
	private String maxLength = "30";// 数值过长设置 超出该长度的则自动截取前x长度的值以省略号展示,鼠标划上时候显示原值
	private String lastColName = "维护";// 维护列名称:操作链接放置在最后一列
	private String dsName = SystemConstant.DEFAULT_DS; // 数据源
	
	public String getLastColName() {
		return lastColName;
	}

	public void setLastColName(String lastColName) {
		this.lastColName = lastColName;
	}

	private String isPage = "true";// 是否进行分页:true进行分页false不进行/
	private String pageSize = "20";// 页面长度:/
	private String pageTotal = "1";// 总页数:/
	private String pageIndex = "1";// 页面索引:/

	private String rowTotal = "0";// 记录总条数
	/**
	 * Both objects are shared by all lifecycle and builder methods; TableTagInit replaces p, while
	 * pdb keeps its instance and only gets its data source name.
	 */
	Pager p = new Pager();
	PagerDB pdb = new PagerDB();

	/* 初始化配置 */
	public void TableTagInit() {
		// 如果有导出则关闭表格其他功能
		if (!"".equals(expDoc)) {
			// Blanking these fields means export output gets no primary-key row attribute, no
			// export buttons, no selector column and no action column.
			this.colPK = "";
			this.expBtn = "";
			this.selectRowBtn = "0";
			this.actionCol = "";
		}
		// 当不可进行排序时，控件的排序属性置为空，上送前端，不进行前端排序
		if (!"true".equals(isSort)) {
			// With sorting off, hid_sortCol and hid_sortVal are written empty, and the header
			// never reads sortVal because its sort flag is false.
			this.sortCol = "";
			this.sortVal = "";
		}
		// 对pager进行赋值初始：1.查询属性、2.分页属性、3.行选择属性、4.显示列属性属性、5.排序属性、6.参数属性
		p = new Pager();
		p.setReqSortCols(reqSortCols);// 允许进行排序的列名称的设置
		p.setSqlScope(sqlScope);// sql取值域设置
		p.setExpDoc(expDoc);// 导出文档类型
		p.setLastColName(lastColName);// 维护列名称
		p.setIsSort(isSort);// 是否允许进行排序
		p.setSortCol(sortCol);// 排序列名称
		p.setSortVal(sortVal);// 升序还是降序
		p.setExpBtn(expBtn);// 获的表格工具条的导出字段值
		p.setPageIndex(this.getPageIndex());// 页面索引
		p.setPageSize(this.getPageSize());// 页面大小
		p.setSelectRowBtn(selectRowBtn);// 是否是行选择,0不选择1复选2单选
		p.setTableName(tableName);// 表格名称
		p.setIsRowNum(isRowNum);// 是否显示行号
		p.setSqlKey(sqlKey);// sql的key
		p.setSqlParam(sqlParam);// sql的参数
		p.setHeadCols(headCols);// 表头列名的名称配置
		p.setHidCols(hidCols);// 需要隐藏的字段
		p.setDynamicParam(dynamicParam);// 设定是否动态sql的替换字段
		p.setCheckSqlKey(checkSqlKey);
		p.setActionCol(actionCol);// 操作项代码
		p.setMaxLength(maxLength);// 字段值超出最大长度则以省略号展示
		p.setColPK(colPK);// 主键字段的代码
		p.setIsPage(isPage);
		// Only the name is stored here; creatHtml resolves it to a pooled PagerDB.
		pdb.setDbName(dsName);
	}

	public String getExpDoc() {
		return expDoc;
	}

	public void setExpDoc(String expDoc) {
		this.expDoc = expDoc;
	}

	/**
	 * 标签 Tag 开始
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		// Init must come first because loadSql reads the scope and SQL key from the Pager that
		// TableTagInit creates.
		TableTagInit();

		HttpServletRequest request = (HttpServletRequest) this.pageContext
				.getRequest();

		loadSql(request, p);// 读取sql
		// The body is buffered, but doEndTag writes only creatHtml's output, so the buffered body
		// content is not emitted by this class.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * 加载Sql,page对象的exesql属性将放入读取的真实sqlstr
	 * 
	 * @param request
	 *            sql需要在session中时
	 * @param p
	 *            当前Pager对象
	 */
	public void loadSql(HttpServletRequest request, Pager p) {
		// With session scope, a missing session attribute leaves exeSql null, since TableTagInit
		// gives each use a fresh Pager. Any other scope value, including empty, reads from SystemConstant.
		if (p.getSqlScope().equalsIgnoreCase("session")) {
			// 如果是session中的自定义设置
			if (request.getSession().getAttribute(p.getSqlKey()) != null)
				p.setExeSql(request.getSession().getAttribute(p.getSqlKey())
						.toString());
		} else {
			// 否则为公用设置的sql,在配置中得到
			p.setExeSql(SystemConstant.get(p.getSqlKey()));
		}
	}

	public Pager getP() {
		return p;
	}

	public void setP(Pager p) {
		this.p = p;
	}

	/**
	 * 标签 Tag 结束
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doEndTag() throws JspException {
		// An IOException from the writer becomes a JspException; EVAL_PAGE lets the rest of the
		// page continue.
		JspWriter writter = this.pageContext.getOut();
		try {
			writter.write(creatHtml(p, pdb));
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	/* 构建html主函数 */
	public String creatHtml(Pager p, PagerDB pdb) {
		// Every failure while loading data is only printed, so rendering goes on with whatever the
		// Pager already holds.
		try {
			// 查询数据
			TableTool t = new TableTool();
			// This replaces only the local parameter; the field pdb keeps its own object, whose
			// name createStaticParams later writes out.
			pdb = MyConnPool.getInstance().getPagerDB(pdb.getDbName());
			// Only the exact text "false" skips the query. The builder methods read the field p,
			// not this local, so they see data only through the object the field holds.
			if (!"false".equals(getFirstShow())){
				p = t.getData(p, pdb);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// *****************************************************************************************************************************
		// 构建html代码块
		StringBuffer sb = new StringBuffer("");
		// When data was requested but nothing came back (no row list and no column names), the tag
		// writes an empty string, not even the hidden inputs.
		if (!"false".equals(getFirstShow()) && p.getListMap() == null
				&& p.getListColNames().size() == 0)
			return sb.toString();

		// 构建最外层div（显示状态）
		if (!"false".equals(getFirstShow()))
			sb.append("<div class=\"maindiv\"  id=\"" + p.getTableName()
					+ "\">\n");
		else
			sb.append("<div class=\"maindiv\"  style=\"display:none;\" id=\""
					+ p.getTableName() + "\">\n");
		// 构建动态div
		sb.append("<div class=\"dynamic\">\n");
		// *****************************************************************************************************************************
		// 构建导出按钮（仅在div.dynamic中）
		sb.append(this.createTool());
		// 构建表格div（仅在div.dynamic中）
		sb.append("<div class=\"divtab\" >\n<table name=\"table\" style=\"width:100%;\" cellspacing=\"0\"  >\n");
		// 构建head（仅在table标签中）
		sb.append(this.createTableHeadHtml());
		// 构建表体（仅在table标签中）
		String bodyhtml = this.createTableBodyHtml();
		// The body text is kept so that an empty body, meaning no rows, suppresses the paging bar
		// below.
		sb.append(bodyhtml);

		sb.append("</table></div>");
		// In export mode the hidden request inputs, the paging bar and the static settings block
		// are all left out, so only the table markup remains.
		if (!p.isExport())
			sb.append("\n" + this.createParams() + "\n");
		// 构建分页div（仅在div.dynamic中）
		if (bodyhtml.trim().length() > 0 && !p.isExport()
				&& "true".equalsIgnoreCase(p.getIsPage()))
			sb.append(this.createPagingHtml());

		sb.append("</div>");// end dynamic 动态的结束
		if (!p.isExport()) {
			// 构建静态div
			sb.append("<div class=\"static\">\n");
			// 构建各类可配置属性(仅在div.static中)
			sb.append(this.createStaticParams());
			sb.append("</div>\n");
		}

		sb.append("</div>");// end main

		return sb.toString();
	}

	// *****************************************************************************************************************************

	public String createTool() {
		// Splits expBtn on commas and looks each token up in Pager.DOC_MAP. Tokens are not
		// trimmed, and tokens with no entry produce no button: with "a,b" where only "a" is
		// mapped, one button is written.
		StringBuffer sb = new StringBuffer();
		// An empty setting, which export mode forces, writes no tool div at all.
		if (!"".equals(p.getExpBtn())) {
			sb.append("<div class=\"tooldiv\">\n");
			String[] btns = p.getExpBtn().split("[,]");
			for (int i = 0; i < btns.length; i++) {
				// 获取导出标识对应的按钮名称
				String doc = Pager.DOC_MAP.get(btns[i]);
				if (doc != null)
					sb.append("<input name=\"expDoc\" roletype=\"export\" type=\"button\" value=\""
							+ doc + "\" val=\"" + btns[i] + "\"/>\n");
			}

			sb.append("</div>");
		}
		return sb.toString();
	}

	// *****************************************************************************************************************************

	public String createTableHeadHtml() {
		// Builds the header row only when display names exist. listCustomerColNames and
		// listCustomerCol are walked in step by the index i, so both lists must have matching
		// order and length.
		StringBuffer sb = new StringBuffer("");
		// Becomes true when a selector or row-number header comes first; it decides where the
		// "first" class marker lands.
		boolean existFirstColumn = false;// 是否存在前置行
		if (p.listCustomerColNames.size() > 0) {
			sb.append("<tr>\n");
			// 添加复选框或者单选框
			if (this.isSetCheckBtn()) {
				sb.append("<th  scope=\"col\" ><input id=\""
						+ p.getTableName()
						+ "_checkall\" type=\"checkbox\" /></th>");
				existFirstColumn = true;
			} else if (this.isSetRadioBtn()) {
				sb.append("<th  scope=\"col\" >选择</th>");
				existFirstColumn = true;
			}
			// 添加行号(如果没有前置行--则添加/或者前置行内添加)
			if (this.isSetRowNum()) {
				sb.append("<th  scope=\"col\" >序号</th>");
				existFirstColumn = true;
			}
			int i = 0;
			// Case-sensitive check, unlike the isSet* helpers, which ignore case.
			boolean sort = p.getIsSort().equals("true");//是否可以排序
			for (String colname : p.listCustomerColNames) {
				// Reset for every column; non-sortable headers are written without it, but it
				// still feeds the first-column replacement below.
				String thClass = "class=\"" + SORT_CLASS + "\"";// 拥有排序class
				//隐藏列不输出表头
				if (!p.isHideCol(p.listCustomerCol.get(i))) {
					// A column is sortable only when sorting is on and the column code is listed
					// in reqSortCols.
					if (sort && p.isReqSortCol(p.listCustomerCol.get(i))) {// 如果有排序属性/排序字段包含此列
						if (p.listCustomerCol.get(i).equalsIgnoreCase(
								p.getSortCol())) {// 如果此列属于排序列
							// The sort column is matched ignoring case; any sortVal other than
							// "asc" is shown as descending.
							if (p.getSortVal().equalsIgnoreCase("asc"))// 升序
								thClass = "class=\"" + SORT_ASC + "\"";
							else// 降序
								thClass = "class=\"" + SORT_DESC + "\"";
						}
						// Both cname and the span's val carry the lower-cased column code that
						// client code uses for the sort key.
						sb.append("<th  "
								+ thClass
								+ "  cname=\""
								+ p.listCustomerCol.get(i).toLowerCase()
								+ "\"   scope=\"col\" ><span val=\""
								+ p.listCustomerCol.get(i).toLowerCase()
								+ "\"  >" + colname + "</span></th>");
					} else
						// 添加单项项目
						sb.append("<th cname=\""
								+ p.listCustomerCol.get(i).toLowerCase()
								+ "\"  scope=\"col\" >" + colname + "</th>");
				}

				// 将classname添加到第一列class中
				// A hidden column appends no header, so the mark goes to the first shown one.
				if (sb.indexOf("class=\"first") < 0 && !p.isHideCol(p.listCustomerCol.get(i)))// 第一个显示列，需要添加first到class中
				{
					// With no leading column and a sortable first header,
					// "class=\"tablesorter-header\"" becomes "class=\"first tablesorter-header\"".
					// Otherwise the marker is inserted at offset 9, just after "<tr>\n<th ", so it
					// lands on the first th, whether that is a selector, row-number or data
					// header.
					if (!existFirstColumn && sb.indexOf("class=") > 0) {
						String repClass = thClass.replace("class=\"",
								"class=\"first ");// 在class中添加前置属性first
						sb = new StringBuffer(sb.toString().replace(thClass,
								repClass));
					} else// 没有前置行不存在class中
						sb.insert(9, "class=\"first\" ");
				}

				i++;
			}
			// 添加最后一列 --- 维护操作列（功能将在UI中控制）
			if (!p.isExport() && p.isExistActionCol())
				sb.append("<th> " + p.getLastColName() + "  </th>");
			sb.append("</tr>");
		}

		return sb.toString();
	}

	// *****************************************************************************************************************************

	public String createTableBodyHtml() {
		// Writes one tr per map in listMap. Cells follow listColNames, lower-cased and used as map
		// keys, and hidden columns are skipped. The first shown column also carries the selector
		// or row number.
		StringBuffer sbRows = new StringBuffer("");
		if (p.listMap != null && p.listMap.size() > 0) {
			int size = p.listMap.size();

			for (int i = 0; i < size; i++) {
				StringBuffer sb = new StringBuffer("");
				Map map = p.listMap.get(i);// 获取map数据集
				// 构建每行的行基本属性数据，并将json转换后的数据放入rowdata属性中
				// 当设置了主键后，将主键值添加到行属性中
				if (!p.isExport()) {
					// The whole row map is serialized to JSON, escaped, and placed in a
					// single-quoted rowdata attribute for client-side use.
					String jsonstr = TableTool.toHTMLChar(JSONObject
							.fromObject(map).toString());
					// The attribute name is the lower-cased colPK. A missing key is written as the
					// text "null" by attrValue.
					if (p.getColPK().length() > 0)
						sb.append("<tr  "
								+ p.getColPK().toLowerCase()
								+ "=\""
								+ attrValue(map.get(p.getColPK().toLowerCase()))
								+ "\" rowdata='" + jsonstr + "'>\n  ");// 基本属性的添加
					else
						sb.append("<tr  rowdata='" + jsonstr + "'>\n  ");// 基本属性的添加
				} else {
					sb.append("<tr  >\n  ");// 基本属性的添加
				}

				// 对奇偶行进行处理
				String rowClass = i % 2 > 0 ? "spec" : "specalt";
				String tdClass = i % 2 > 0 ? "" : "class=\"alt\"";

				boolean isFirstCol = false;// 首列未解决
				for (int j = 0; j < p.listColNames.size(); j++) {
					String key = p.listColNames.get(j).toLowerCase();
					if (!p.isHideCol(key)) {
						// 获取表头字段对应的值并放置在td中
						String value = map.get(key) != null
								&& map.get(key).toString().length() != 0 ? map
								.get(key).toString() : "&nbsp;";
						// Runs once per row, on the first non-hidden column.
						if (!isFirstCol)// 添加首列---首列一般为行选择框属性所在列/首列只会构建一次
						{
							isFirstCol = true;
							boolean isExistFirstCol = false;
							String checked = "";
							// 添加复选框（已选值列表中包含该行首列的值时置为选中状态）
							if (this.isSetCheckBtn()) {
								// A row is checked when the raw value of its first shown column is
								// in getChkColVals; contains uses equals, so that value's type
								// must match the stored values.
								if (p.getChkColVals().size() > 0
										&& p.getChkColVals().contains(
												map.get(key)))
									checked = "checked";
								sb.append("<td   class=\"" + rowClass
										+ "\"  ><input name=\""
										+ p.getTableName() + "_chk_item"
										+ "\" id=\"" + tableName + "_chk_" + i
										+ "\" type=\"checkbox\" " + checked
										+ "  /></td>\n");
								isExistFirstCol = true;
							} else if (this.isSetRadioBtn()) {
								if (p.getChkColVals().size() > 0
										&& p.getChkColVals().contains(
												map.get(key)))
									checked = "checked";
								isExistFirstCol = true;
								sb.append("<td   class=\""
										+ rowClass
										+ "\" ><input name=\""
										+ p.getTableName()
										+ "_rbt_item\" id=\""
										+ tableName
										+ "_rbt_"
										+ i
										+ "\" type=\"radio\" "
										+ checked
										+ "  /></td>\n");
							}

							// 添加序号项目（如果为第一列则加入序号/--前置行默认跳过-）
							if (this.isSetRowNum()) {
								// The row number takes rowClass when it is the leading cell, and
								// only the even-row alt class when it follows a selector.
								if (!isExistFirstCol) {
									isExistFirstCol = true;
									sb.append("<td   class=\"" + rowClass
											+ "\" >" + (i + 1) + "</td>\n");
								} else
									sb.append("<td  " + tdClass + " >"
											+ (i + 1) + "</td>\n");
							}

							// 只添加第一行的单元格的标签
							if (!isExistFirstCol) {
								// With no leading cell, the first column takes rowClass and skips
								// the truncation below via continue, so it is never shortened.
								sb.append("<td cname=\"" + key.toLowerCase()
										+ "\"  class=\"" + rowClass + "\" >"
										+ ("&nbsp;".equals(value) ? value : TableTool.toHTMLChar(value))
										+ "</td>\n");
								continue;
							}
						}
						String title = "";
						String subval = "";
						// maxLength must parse as an int. With the default of 30, a 35-character
						// value is shown as its first 30 characters plus "...", and the full
						// escaped text goes into title. Empty values become "&nbsp;", which is 6
						// characters, and are never escaped.
						if (value.length() > Integer.parseInt(p.getMaxLength()))//如果超出最大长度
						{
							title = "title=\"" + TableTool.toHTMLChar(value) + "\"";//添加title属性
							subval = value.substring(0,
									Integer.parseInt(p.getMaxLength()))
									+ "...";
						} else
							subval = value;

						// Odd rows get only the optional title; even rows also get the alt class.
						if (i % 2 > 0)
							sb.append("<td    " + title + "  >"
									+ ("&nbsp;".equals(subval) ? subval : TableTool.toHTMLChar(subval))
									+ "</td>\n");
						else
							sb.append("<td   " + title + " " + tdClass + " >"
									+ ("&nbsp;".equals(subval) ? subval : TableTool.toHTMLChar(subval))
									+ "</td>\n");
					}
				}

				// 维护列项（仅在不是导出模式下添加，才在最后一列中拼接各项操作链接）
				if (!p.isExport() && p.isExistActionCol()) {
					// One link per actionCols key, with the key in val and the mapped text as the
					// label; their order is the map's key order.
					Iterator iter = p.actionCols.keySet().iterator();
					if (i % 2 > 0)
						sb.append("<td   >");
					else
						sb.append("<td  " + tdClass + " >");
					while (iter.hasNext()) {
						String key = (String) iter.next();
						sb.append("<a class=\"actionlink\"  href=\"javascript:;\" val=\""
								+ key
								+ "\" >"
								+ p.actionCols.get(key)
								+ "</a> &nbsp;&nbsp;");
					}
					sb.append("</td>");
				}

				sb.append("</tr>\n");
				sbRows.append(sb);
			}
		}

		return sbRows.toString();
	}

	// *****************************************************************************************************************************

	public String createParams() {
		// These inputs carry the current request state so a later request can repeat the query
		// with new paging or sorting.
		StringBuffer sb = new StringBuffer();
		sb.append("<input id=\"hid_pageIndex\" name=\"pageIndex\" type=\"hidden\" value=\""
				+ attrValue(p.getPageIndex()) + "\"/>\n");// 页面索引位置
		sb.append("<input id=\"hid_pageSize\" name=\"pageSize\" type=\"hidden\" value=\""
				+ attrValue(p.getPageSize()) + "\"/>\n");// 页面大小
		// dynamicParam is used as a regular expression and removed from sqlParam; an empty
		// dynamicParam leaves sqlParam unchanged.
		sb.append("<input id=\"hid_sqlParam\" name=\"sqlParam\" type=\"hidden\" value=\""
				+ attrValue(p.getSqlParam().replaceAll(p.getDynamicParam(), ""))
				+ "\"/>\n");
		sb.append("<input id=\"hid_sortCol\" name=\"sortCol\" type=\"hidden\" value=\""
				+ attrValue(p.getSortCol()) + "\"/>\n");
		sb.append("<input id=\"hid_sortVal\" name=\"sortVal\" type=\"hidden\" value=\""
				+ attrValue(p.getSortVal().toLowerCase()) + "\"/>\n");
		sb.append("<input id=\"hid_headCols\" name=\"headCols\" type=\"hidden\" value=\""
				+ attrValue(p.getHeadCols()) + "\"/>\n");
		sb.append("<input id=\"hid_dynamicParam\" name=\"dynamicParam\" type=\"hidden\" value=\""
				+ attrValue(p.getDynamicParam()) + "\"/>\n");
		sb.append("<input id=\"hid_colPK\" name=\"colPK\" type=\"hidden\" value=\""
				+ attrValue(p.getColPK()) + "\"/>\n");
		return sb.toString();
	}

	private static String attrValue(Object value) {
		// Escapes values for use inside double-quoted attributes; null becomes the literal text
		// "null".
		return value == null ? "null" : TableTool.toHTMLChar(value.toString());
	}

	// *****************************************************************************************************************************

	public String createStaticParams() {
		// Writes the settings that do not change between page requests into the static div, which
		// creatHtml adds only outside export mode.
		StringBuffer sb = new StringBuffer();
		sb.append("<input id=\"hid_tableName\" name=\"tableName\" type=\"hidden\" value=\""
				+ attrValue(p.getTableName()) + "\"/>\n");// 表格名称
		sb.append("<input id=\"hid_selectRowBtn\" name=\"selectRowBtn\" type=\"hidden\" value=\""
				+ attrValue(p.getSelectRowBtn()) + "\"/>\n");
		sb.append("<input id=\"hid_isRowNum\" name=\"isRowNum\" type=\"hidden\" value=\""
				+ attrValue(p.getIsRowNum()) + "\"/>\n");
		sb.append("<input id=\"hid_sqlKey\" name=\"sqlKey\" type=\"hidden\" value=\""
				+ attrValue(p.getSqlKey()) + "\"/>\n");
		sb.append("<input id=\"hid_sqlScope\" name=\"sqlScope\" type=\"hidden\" value=\""
				+ attrValue(p.getSqlScope()) + "\"/>\n");
		// Reads the field pdb, whose name TableTagInit set from dsName.
		sb.append("<input id=\"hid_dbName\" name=\"dbName\" type=\"hidden\" value=\""
				+ attrValue(pdb.getDbName()) + "\"/>\n");
		sb.append("<input id=\"hid_maxLength\" name=\"maxLength\" type=\"hidden\" value=\""
				+ attrValue(p.getMaxLength()) + "\"/>\n");
		sb.append("<input id=\"hid_reqSortCols\" name=\"reqSortCols\" type=\"hidden\" value=\""
				+ attrValue(p.getReqSortCols()) + "\"/>\n");
		sb.append("<input id=\"hid_isPage\" name=\"isPage\" type=\"hidden\" value=\""
				+ attrValue(p.getIsPage()) + "\"/>\n");
		sb.append("<input id=\"hid_expBtn\" name=\"expBtn\" type=\"hidden\" value=\""
				+ attrValue(p.getExpBtn()) + "\"/>\n");
		// Always written empty, whatever expDoc holds.
		sb.append("<input id=\"hid_expDoc\" name=\"expDoc\" type=\"hidden\" value=\""
				+ "\"/>\n");// 导出文档类型
		sb.append("<input id=\"hid_isSort\" name=\"isSort\" type=\"hidden\" value=\""
				+ attrValue(p.getIsSort()) + "\"/>\n");
		
		sb.append("<input id=\"hid_hidCols\" name=\"hidCols\" type=\"hidden\" value=\""
				+ attrValue(p.getHidCols()) + "\"/>\n");// 需要隐藏字段的代码，可用于js判断
		sb.append("<input id=\"hid_actionCol\" name=\"actionCol\" type=\"hidden\" value=\""
				+ attrValue(p.getActionCol()) + "\"/>\n");
		
		
		
		return sb.toString();
	}

	// *****************************************************************************************************************************
	// /创建分页html
	public String createPagingHtml() {
		// Pages are 1-based. At index 3 of 5 the links get first 1, prev 2, next 4 and last 5;
		// links that cannot move get value 0.
		StringBuffer sb = new StringBuffer("");
		sb.append("\n<div class=\"pagingdiv\"  >\n");
		sb.append("当前第&nbsp;" + p.getPageIndex() + "/" + p.getPageTotal()
				+ "&nbsp;页&nbsp;&nbsp;&nbsp;每页");
		// The page-size box strips non-digits on each key press and on paste.
		sb.append("<input id='txtpagesize' style=\"text-align:center;border:0;border-bottom:1 solid #797268;width:26px;text-algin:center;\" onkeyup=\"value=value.replace(/[^\\d]/g,'')\" onbeforepaste=\"clipboardData.setData('text',clipboardData.getData('text').replace(/[^\\d]/g,''))\" value=\""
				+ attrValue(p.getPageSize()) + "\" />行 ");
		sb.append("&nbsp;共&nbsp;" + p.getRowTotal() + "&nbsp;行\n");
		sb.append("<span id=\"pagereload\" style=\"cursor:pointer;\">刷新</span>&nbsp;");
		sb.append("<span>\n");
		// pageIndex must parse as an int, or this throws.
		int thepageIndex = Integer.parseInt(p.getPageIndex());
		if (thepageIndex <= 1) {
			sb.append("<a id=\"page_first\" value=\"0\">首页</a>\n");
			sb.append("<a id=\"page_prev\" value=\"0\">上一页</a>\n");
		} else {
			sb.append("<a id=\"page_first\" value=\"1\">首页</a>\n");
			sb.append("<a id=\"page_prev\" value=\"" + (thepageIndex - 1)
					+ "\">上一页</a>\n");
		}

		// An index at or past the total page count disables both forward links.
		if (thepageIndex >= p.getPageTotal()) {
			sb.append("<a id=\"page_next\" value=\"0\">下一页</a>\n");
			sb.append("<a id=\"page_last\"  value=\"0\">末页</a>\n");
		} else {
			sb.append("<a id=\"page_next\" value=\"" + (thepageIndex + 1)
					+ "\">下一页</a>\n");
			sb.append("<a id=\"page_last\"  value=\"" + p.getPageTotal()
					+ "\">末页</a>\n");
		}

		sb.append("</span>\n");
		sb.append("</div>\n");
		return sb.toString();
	}

	// *****************************************************************************************************************************

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getHeadCols() {
		return headCols;
	}

	public void setHeadCols(String headCols) {
		this.headCols = headCols;
	}

	public String getHidCols() {
		return hidCols;
	}

	public void setHidCols(String hidCols) {
		this.hidCols = hidCols;
	}

	public String getColPK() {
		return colPK;
	}

	public void setColPK(String colPK) {
		this.colPK = colPK;
	}

	public String getIsRowNum() {
		return isRowNum;
	}

	public void setIsRowNum(String isRowNum) {
		this.isRowNum = isRowNum;
	}

	public String getSqlKey() {
		return sqlKey;
	}

	public void setSqlKey(String sqlKey) {
		this.sqlKey = sqlKey;
	}

	public String getSqlParam() {
		return sqlParam;
	}

	public void setSqlParam(String sqlParam) {
		this.sqlParam = sqlParam;
	}

	public String getIsPage() {
		return isPage;
	}

	public void setIsPage(String isPage) {
		this.isPage = isPage;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * These three helpers read the Pager, not the tag fields, so they give correct answers only
	 * after TableTagInit.
	 */
	public boolean isSetCheckBtn() {
		return "1".equalsIgnoreCase(p.getSelectRowBtn());
	}

	public boolean isSetRadioBtn() {
		return "2".equalsIgnoreCase(p.getSelectRowBtn());
	}

	public boolean isSetRowNum() {
		return "true".equalsIgnoreCase(p.getIsRowNum());
	}

	public String getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(String pageTotal) {
		this.pageTotal = pageTotal;
	}

	public PagerDB getPdb() {
		return pdb;
	}

	public void setPdb(PagerDB pdb) {
		this.pdb = pdb;
	}

	public String getSelectRowBtn() {
		return selectRowBtn;
	}

	public void setSelectRowBtn(String selectRowBtn) {
		this.selectRowBtn = selectRowBtn;
	}

	public String getExpBtn() {
		return expBtn;
	}

	public void setExpBtn(String expBtn) {
		this.expBtn = expBtn;
	}

	public String getSortCol() {
		return sortCol;
	}

	public void setSortCol(String sortCol) {
		this.sortCol = sortCol;
	}

	public String getSortVal() {
		return sortVal;
	}

	public void setSortVal(String sortVal) {
		this.sortVal = sortVal;
	}

	public String getIsSort() {
		return isSort;
	}

	public void setIsSort(String isSort) {
		this.isSort = isSort;
	}

	public String getHidParams() {
		return hidParams;
	}

	public void setHidParams(String hidParams) {
		this.hidParams = hidParams;
	}

	public String getCheckSqlKey() {
		return checkSqlKey;
	}

	public void setCheckSqlKey(String checkSqlKey) {
		this.checkSqlKey = checkSqlKey;
	}

	/**
	 * creatHtml treats only the exact text "false" as hidden; with that value no query runs and
	 * the outer div is written with display:none.
	 */
	public String getFirstShow() {
		return firstShow;
	}

	public void setFirstShow(String firstShow) {
		this.firstShow = firstShow;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDynamicParam() {
		return dynamicParam;
	}

	public void setDynamicParam(String dynamicParam) {
		this.dynamicParam = dynamicParam;
	}

	public String getActionCol() {
		return actionCol;
	}

	public void setActionCol(String actionCol) {
		this.actionCol = actionCol;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(String maxLength) {
		this.maxLength = maxLength;
	}

	public String getSqlScope() {
		return sqlScope;
	}

	public void setSqlScope(String sqlScope) {
		this.sqlScope = sqlScope;
	}

	public String getReqSortCols() {
		return reqSortCols;
	}

	public void setReqSortCols(String reqSortCols) {
		this.reqSortCols = reqSortCols;
	}
}
