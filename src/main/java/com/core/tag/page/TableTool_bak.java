/*
 * Builds and runs paged queries from a SQL template looked up by key. getData lowercases the
 * template, then merges an ORDER BY from the pager's sort column. It then turns each #...# block
 * into a bound ? parameter, or into 1=1 when the pager has no matching parameter, and derives a
 * count query and a dialect-specific page query. changeSqlParam must run before either query is
 * built, because it sets the Pager's parameter array that both bind. Both queries run on one
 * connection, and the rows and total are written back into the Pager; setParams separately fills
 * any bean from request parameters through its setters.
 */
package com.core.tag.page;

import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.ILimit;
import com.core.tag.pagedb.MySqlLimit;
import com.core.tag.pagedb.OracleLimit;
import com.core.tag.util.SystemConstant;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/*
 this whole is a tool to Dynamic construct a sql by condition, 
 is your sql have a record that you do not want an error 
 well, #user=:user_id# will deal it
 */
public class TableTool_bak {
	/**
	 * Accepts only a dotted chain of word characters, '$' or '#', such as t.login_name, so a sort
	 * column holding spaces, commas or quotes is ignored instead of being spliced into the SQL.
	 */
	private static final Pattern SORT_COL_PATTERN = Pattern.compile("[\\w$#]+(\\.[\\w$#]+)*");

	/**
	 * Any SQL, driver-loading or I/O failure is printed and null is returned, so callers must
	 * check the result before use.
	 */
	public static Connection getCon() {
		PagerDB pd = new PagerDB();
		Connection con = null;
		try {
			con = DBUtil.openConnection(pd.getDbUrl(), pd.getDbUser(), pd.getDbPass());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return con;
	}

	/*
	 获取查询集合
	 */
	public Pager getData(Pager p, PagerDB pd)
			throws SQLException, ClassNotFoundException, IOException, InstantiationException, IllegalAccessException {
		String sql = SystemConstant.get(p.getSqlKey());
		// An unknown key produces a NullPointerException carrying the key instead of a null
		// template.
		if (sql == null) {
			throw new NullPointerException(p.getSqlKey() + ",不存在!");
		}
		// Lowercasing lets the later searches for "order " and "like" match in any case, but it
		// also lowercases parameter names, so a mapParam key with capitals never matches and its
		// block becomes 1=1.
		sql = sql.toLowerCase();
		sql = changeSqlOrder(p, sql);//sql排序并重组
		sql = changeSqlParam(p, sql);//进行参数处理
		String countsql = getPageCountSql(sql);//获取统计语句
		// Page index and size are parsed from strings here, so a non-numeric value throws
		// NumberFormatException before any connection is opened.
		String pagesql = getPageSql(pd.getDbType(), sql, Integer.parseInt(p.getPageIndex()), Integer.parseInt(p
				.getPageSize()));//获取分页语句

		Connection con = DBUtil.openConnection(pd.getDbUrl(), pd.getDbUser(), pd.getDbPass());
		int rowTotal = Integer.parseInt(DBUtil.queryObject(con, countsql, p.getParamObj()).toString());
		// 在要求导出EXCEL报表情况下，如果数据量少于给定的极值，则不提供分页限制
		if (rowTotal <= p.getExpMaxRowCount() && p.isExistExp()) {
			pagesql = sql;
		}
		System.out.println("pageSql::" + pagesql);
		List<Map<String, Object>> listmap = DBUtil.queryMapList(con, pagesql, p.listColNames, p.getParamObj());
		// 将查询到得数据重新包装到pager对象中
		p.setListMap(listmap);
		p.setRowTotal(rowTotal);
		DBUtil.closeConnection();
		return p;
	}

	/*
	 获取统计
	 */
	public String getPageCountSql(String sql) {
		// Wrapping the statement as a derived table keeps its WHERE, joins and ORDER BY intact,
		// e.g. "select a from t" becomes "select count(1) from (select a from t)".
		return "select count(1) from (" + sql + ")";
	}

	/* 
	 获取分页语句
	 */
	public String getPageSql(String dbtype, String sql, int pageIndex, int pageSize) {
		ILimit ilimit = null;
		// The type is matched case-insensitively, and any other or null type falls back to the
		// Oracle form; pageIndex is 1-based.
		if ("oracle".equalsIgnoreCase(dbtype)) {
			ilimit = new OracleLimit();
			return ilimit.getLimitString(sql, pageIndex, pageSize);
		} else if ("mysql".equalsIgnoreCase(dbtype)) {
			ilimit = new MySqlLimit();
			return ilimit.getLimitString(sql, pageIndex, pageSize);
		} else {
			ilimit = new OracleLimit();
			return ilimit.getLimitString(sql, pageIndex, pageSize);
		}
	}

	/*
	 判断 字段是否存在,返回字段类型,以便类型的转换
	 */
	public static Field isExistsField(Field[] fields, String key) {
		// Returns the first field whose name matches ignoring case, so request key "username"
		// finds field userName; null means no field matches.
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(key)) {
				return fields[i];
			}
		}
		return null;
	}

	/*
	 转换字符串首字母为大写
	 */
	public static String changeFirstChar(String src) {
		// The string must be non-empty, since setCharAt(0) needs a first character; e.g.
		// "userName" becomes "UserName".
		if (src != null) {
			StringBuffer sb = new StringBuffer(src);
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			return sb.toString();
		} else {
			return null;
		}
	}

	/*
	 sql排序并重组
	 */
	public String changeSqlOrder(Pager p, String sql) {
		// Sorting happens only when a non-empty column passes SORT_COL_PATTERN; otherwise the SQL
		// is returned unchanged.
		if (p.getSortCol() != null && p.getSortCol().length() > 0
				&& SORT_COL_PATTERN.matcher(p.getSortCol().trim()).matches()) {
			String sortCol = p.getSortCol().trim();
			String sortVal = sortDirection(p.getSortVal());
			// The last "order " is taken as the template's own ORDER BY. If a ')' follows it, that
			// ORDER BY sits inside a subquery, so the whole statement is wrapped and sorted
			// outside. Otherwise the new column becomes a secondary key, e.g. "... order by
			// user_pkid" gains ",login_name asc".
			int splitIndex = sql.lastIndexOf("order ");
			if (splitIndex > 0) {
				String orderbyStr = sql.substring(splitIndex, sql.length());//获取order by 到sql的末尾,在于已存在的order by进行对比
				if (orderbyStr.indexOf(")") > 0) {
					sql = "select * from (" + sql + ") order by " + sortCol + " " + sortVal;
				} else {
					sql = sql + "," + sortCol + " " + sortVal;
				}
			} else {
				sql = sql + " order by " + sortCol + " " + sortVal;
			}
		}
		return sql;
	}

	/**
	 * Only asc or desc in any case pass through; null or any other value yields an empty string,
	 * leaving the database's default ascending order.
	 */
	private static String sortDirection(Object sortVal) {
		if (sortVal == null) {
			return "";
		}
		String dir = sortVal.toString().trim();
		if ("asc".equalsIgnoreCase(dir) || "desc".equalsIgnoreCase(dir)) {
			return dir;
		}
		return "";
	}

	/*
	 进行参数处理
	 */
	public String changeSqlParam(Pager p, String sql) {
		// The non-greedy pattern takes each block separately, e.g. #sex=:sex# and #login_name like
		// '%:loginname%'# in one template.
		String regx1 = "#.*?#";//获取 #xxxLIKE :XXX# 结构
		String repstr = "1=1";
		Pattern pattern = Pattern.compile(regx1);
		Matcher macher = pattern.matcher(sql);
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>(); // 判断替换的参数及参数符号
		//获取sql中将出现替换的参数列表
		while (macher.find()) {
			String sqlspan = macher.group();
			Map<String, String> paramname = isExistsParamInSql(sqlspan, p);
			// A block naming no supplied parameter becomes 1=1, so "where #sex=:sex# and ..."
			// still parses when sex is absent.
			if (paramname == null) {
				// The block is replaced as plain text, so '(' or '.' inside it are kept as they are.
				sql = sql.replace(sqlspan, repstr);
			} else {
				paramList.add(paramname);
			}
		}
		// Kept blocks only lose their markers. Each recorded placeholder is then swapped for ? in
		// the order found, the same order params is filled, so binding positions line up.
		sql = sql.replaceAll("#", "");
		Object[] params = new String[paramList.size()];
		for (int i = 0; i < paramList.size(); i++) {
			Map<String, String> map = paramList.get(i);
			sql = sql.replaceAll(map.get("replacestr"), "?");
			// The value is read after isExistsParamInSql has rewritten it, so a like parameter
			// binds with its % wrappers already attached.
			params[i] = p.mapParam.get(map.get("name"));
			System.out.println("param==" + params[i]);
		}
		p.setParamObj(params);
		return sql;
	}

	/*
         判断参数是否存在sql中
	 */
	public Map<String, String> isExistsParamInSql(String paramsql, Pager p) {
		// Returns "name" and "replacestr" for the first mapParam key whose ":name" text appears in
		// the block, or null when none does. Keys are tried in mapParam's iteration order, so with
		// keys user and user_id either may claim ":user_id".
		Iterator<String> iter = p.mapParam.keySet().iterator();
		Map<String, String> map = new HashMap<String, String>();
		while (iter.hasNext()) {
			String paramname = iter.next();
			if (paramsql.contains(":" + paramname)) {
				// For a like block the quoted pattern is split around the name: in '%:loginname%'
				// both like_start and like_end are "%". The caller's mapParam value is rewritten
				// in place to %value%, and the whole quoted literal is what becomes ?.
				if (paramsql.contains("like")) {
					String like_start = paramsql.substring(paramsql.indexOf("'") + 1, paramsql.lastIndexOf(paramname) - 1);
					String like_end = paramsql.substring(paramsql.lastIndexOf(paramname) + paramname.length(), paramsql
							.lastIndexOf("'"));
					map.put("name", paramname);
					String paramvalue = p.mapParam.get(paramname).toString();
					p.mapParam.put(paramname, like_start + paramvalue + like_end);
					map.put("replacestr", "'" + like_start + ":" + paramname + like_end + "'");
					
					return map;
				}
			} else {
				continue;
			}
			// A non-like match replaces just the ":name" token.
			map.put("name", paramname);
			map.put("replacestr", ":" + paramname);
			return map;
		}
		return null;
	}

	/*
	 p为实体类的实例,以实体类为参数的方法，
	 */
	@SuppressWarnings("unchecked")
	public static <T> T setParams(HttpServletRequest request, T p) {
		// Each request parameter whose name matches a field declared on this class, ignoring case,
		// is converted to the field's type and passed to its public setter. Reflection failures
		// are printed and that parameter is skipped, but a number that fails to parse throws
		// NumberFormatException out of this method.
		Enumeration paramNames = request.getParameterNames();
		@SuppressWarnings("rawtypes")
		Class pclass = p.getClass();
		Field fields[] = pclass.getDeclaredFields();
		while (paramNames.hasMoreElements()) {
			String key = (String) paramNames.nextElement();
			Field fieldType = TableTool_bak.isExistsField(fields, key);//返回相应的字段实体
			if (fieldType != null) {
				String methodName = "set" + TableTool_bak.changeFirstChar(fieldType.getName());
				String v = request.getParameter(key);
				Object cv = convertValue(fieldType.getType().getName(), v);
				try {
					Method method = pclass.getMethod(methodName, fieldType.getType());
					method.invoke(p, cv);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		return p;
	}

	/**
	 * The parse is chosen by the field type's name, covering String and six numeric primitives and
	 * wrappers. Any other type logs a message and returns "", which the setter accepts only if its
	 * parameter type is Object.
	 */
	private static Object convertValue(String n, String value) {
		if (value == null)
			return null;
		if ("java.lang.String".equals(n)) {
			return value;
		} else if ("java.lang.Integer".equals(n) || "int".equals(n)) {
			return Integer.parseInt(value);
		} else if ("java.lang.Byte".equals(n) || "byte".equals(n)) {
			return Byte.parseByte(value);
		} else if ("java.lang.Short".equals(n) || "short".equals(n)) {
			return Short.parseShort(value);
		} else if ("java.lang.Long".equals(n) || "long".equals(n)) {
			return Long.parseLong(value);
		} else if ("java.lang.Float".equals(n) || "float".equals(n)) {
			return Float.parseFloat(value);
		} else if ("java.lang.Double".equals(n) || "double".equals(n)) {
			return Double.parseDouble(value);
		} else {
			System.out.println("Error：暂时不支持此数据类型，请使用其他类型代替此类型！");
			return "";
		}
	}

	/**
	 * Runs the same order-merging steps as changeSqlOrder on a sample template and prints the
	 * result; with the existing order by user_pkid it appends ",LOGIN_NAME asc".
	 */
	public static void main(String args[]) {
		String sql = "select USER_PKID, LOGIN_NAME, USER_CLNAME, USER_FLNAME, SEX, FALG_LOGIN "
				+
				" from bi_sys_userinfo t where #user_pkid=:user_pkid# and #login_name like '%:LOGINNAME%'# and #sex=:sex# order by USER_PKID ";
		String col = "LOGIN_NAME";
		String orderby = "asc";
		sql = sql.toLowerCase();
		int splitIndex = sql.lastIndexOf("order ");
		if (splitIndex > 0) {
			String orderbyStr = sql.substring(splitIndex, sql.length());
			if (orderbyStr.indexOf(")") > 0) {
				sql = "select * from (" + sql + ") order by " + col + " " + orderby;
			} else {
				sql = sql + "," + col + " " + orderby;
			}
		} else {
			sql = sql + " order by " + col + " " + orderby;
		}
		System.out.println(sql);
	}
}
