/*
 * Thin JDBC helpers. prepare binds every parameter with setObject in array order. Each query
 * method runs one statement, copies the rows into Java objects and closes the statement in a
 * finally block, even when the query throws. The Connection is passed in and never closed here,
 * except for the one that openConnection stores on the current thread, which closeConnection later
 * closes.
 */
package com.core.tag.pagedb;

import com.core.tag.util.TableTool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 
 数据库访问工具：所有值都作为语句参数绑定
 */
public class DBUtil {
	/**
	 * Holds one connection per thread. A second openConnection on the same thread overwrites the
	 * slot, so closeConnection closes only the latest one.
	 */
	private static final ThreadLocal<Connection> CONN = new ThreadLocal<Connection>();

	/**
	 * 数据库类型对应的驱动类
	 */
	public static String getDbDriverStr(String dbType) {
		// Matching ignores case, so "ORACLE" and "Oracle" pick the same driver. A null dbType
		// matches none of the branches.
		if ("oracle".equalsIgnoreCase(dbType)) {
			return "oracle.jdbc.OracleDriver";
		} else if ("mysql".equalsIgnoreCase(dbType)) {
			return "com.mysql.cj.jdbc.Driver";
		} else if ("mssql".equalsIgnoreCase(dbType)) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		}
		// An unknown or null type gives null, and no exception is thrown.
		return null;
	}

	/**
	 * 打开连接，并记在当前线程上，供 closeConnection 关闭
	 */
	public static Connection openConnection(String url, String user, String pass) throws SQLException, ClassNotFoundException, IOException {
		Connection con = DriverManager.getConnection(url, user, pass);
		CONN.set(con);
		return con;
	}

	public static void closeConnection() throws SQLException {
		Connection con = CONN.get();
		// The slot is cleared before close(), so the thread no longer holds the connection even if
		// close() throws.
		CONN.remove();
		if (con != null) {
			con.close();
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		// JDBC parameters are numbered from 1, so params[0] binds to the first "?". A null params
		// array binds nothing.
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/**
	 * 第一行第一列的值
	 */
	public static Object queryObject(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			// An empty result and a first column that is SQL NULL both return null, so callers
			// cannot tell them apart.
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			ps.close();
		}
	}

	/**
	 * 各行以小写列名为键；colNames 换成结果集的列名
	 */
	public static List<Map<String, Object>> queryMapList(Connection con, String sql, List<String> colNames, Object[] params) throws SQLException {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			// The caller's list is an output. It is emptied and refilled with the result labels in
			// column order, keeping their case, while the map keys below are lowercased: label
			// "PKID" stays "PKID" in colNames and becomes key "pkid".
			colNames.clear();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				colNames.add(md.getColumnLabel(i));
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < colNames.size(); i++) {
					// Two labels that differ only in case give the same key, and the later
					// column's value wins.
					map.put(colNames.get(i).toLowerCase(), rs.getObject(i + 1));
				}
				list.add(map);
			}
			return list;
		} finally {
			ps.close();
		}
	}

	/**
	 * 各行第一列的值
	 */
	public static List<Object> queryOneColList(Connection con, String sql) throws SQLException {
		// Binds no parameters, so the SQL must contain no "?" placeholders.
		PreparedStatement ps = prepare(con, sql, null);
		try {
			ResultSet rs = ps.executeQuery();
			List<Object> list = new ArrayList<Object>();
			while (rs.next()) {
				list.add(rs.getObject(1));
			}
			return list;
		} finally {
			ps.close();
		}
	}

	/**
	 * 每行一个 bean：列名去掉下划线后忽略大小写对应字段名，NULL 或无对应字段的列不赋值
	 */
	public static <T> List<T> queryListByBeanField(Connection con, String sql, Class<? extends T> clazz, Object... params) throws Exception {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			// getDeclaredFields returns only the fields of clazz itself, not inherited ones, so a
			// column that matches a superclass field is skipped.
			Field[] fields = clazz.getDeclaredFields();
			List<T> list = new ArrayList<T>();
			while (rs.next()) {
				// Needs an accessible no-argument constructor. One bean is built per row, even
				// when no column matches a field.
				T bean = clazz.newInstance();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					// The underscores go before the lookup: "TEND_VAL_INIT_RULE" is looked up as
					// "TENDVALINITRULE". The header says the match ignores case.
					Field field = TableTool.isExistsField(fields, md.getColumnLabel(i).replace("_", ""));
					if (value != null && field != null) {
						field.setAccessible(true);
						if (field.getType() == int.class || field.getType() == Integer.class) {
							// A Number is truncated toward zero by intValue (a BigDecimal 3.7
							// becomes 3). Other values are parsed from their trimmed text, so " 3
							// " becomes 3 and non-numeric text throws NumberFormatException.
							value = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
						} else if (field.getType() == String.class) {
							value = value.toString();
						}
						// Fields of any type other than int, Integer or String receive the
						// driver's object as it is, so its type must fit the field.
						field.set(bean, value);
					}
				}
				list.add(bean);
			}
			return list;
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the update count from executeUpdate, for example 1 for a single-row insert.
	 */
	public static int execute(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
