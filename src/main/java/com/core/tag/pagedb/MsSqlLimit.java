package com.core.tag.pagedb;

/* 
 SQL Server 2012 及以上分页：offset 偏移量 rows fetch next 每页条数 rows only，须有 order by
 */
public class MsSqlLimit implements ILimit {
	public String getLimitString(String sql, int pageIndex, int pageSize) {
		StringBuffer sb = new StringBuffer("");
		sb.append(sql);
		int orderIndex = sql.toLowerCase().lastIndexOf("order ");
		// 没有 order by，或最后的 order 在子查询里时，补一个不改变顺序的 order by
		if (orderIndex < 0 || sql.indexOf(")", orderIndex) > 0) {
			sb.append(" order by (select null)");
		}
		// pageIndex is 1-based: page 2 with size 7 gives offset 7 rows fetch next 7 rows only.
		sb.append(" offset ").append((pageIndex - 1) * pageSize).append(" rows fetch next ").append(pageSize).append(" rows only");
		return sb.toString();
	}

}
