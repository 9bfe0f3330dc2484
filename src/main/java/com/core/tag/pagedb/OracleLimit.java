/*
 * Pages by ROWNUM in two nested selects and adds a rownum_ column to each result row.
 */
package com.core.tag.pagedb;

/* 
 Oracle 分页：ROWNUM
 */
public class OracleLimit implements ILimit {
	public String getLimitString(String sql, int pageIndex, int pageSize) {
		StringBuffer sb = new StringBuffer("");
		sb.append("select * from ( select row_.*, rownum rownum_ from ( ");
		sb.append(sql);
		// Page 2 of size 7 keeps rownum <= 14 inside and rownum_ > 7 outside, which gives rows 8
		// to 14.
		sb.append(" ) row_ where rownum <= ").append(pageIndex * pageSize);
		sb.append(" ) where rownum_ > ").append((pageIndex - 1) * pageSize);
		return sb.toString();
	}

}
