/*
 * Appends a MySQL limit clause: page 3 of size 10 gives "limit 20, 10", skipping (3-1)*10 rows.
 */
package com.core.tag.pagedb;

/* 
 MySQL 分页：limit 偏移量, 每页条数
 */
public class MySqlLimit implements ILimit {
	public String getLimitString(String sql, int pageIndex, int pageSize) {
		StringBuffer sb = new StringBuffer("");
		sb.append(sql);
		sb.append(" limit ").append((pageIndex - 1) * pageSize).append(", ").append(pageSize).append(" ");
		return sb.toString();
	}

}
