package com.core.tag.pagedb;

/* 
 生成分页查询语句
 */
public interface ILimit {
	/**
	 * pageIndex is 1-based.
	 */
	public String getLimitString(String sql, int pageIndex, int pageSize);
}
