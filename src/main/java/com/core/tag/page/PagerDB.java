package com.core.tag.page;

import com.core.tag.pagedb.MyConnPool;
import com.core.tag.util.SystemConstant;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 一个数据源的配置及连接池。new PagerDB() 代表默认数据源 SystemConstant.DEFAULT_DS：
 * 未设置的连接参数从 MyConnPool 已加载的同名连接池中读取。
 */
public class PagerDB {
	private BasicDataSource ds;
	private String dbType;
	/**
	 * Defaults to the default data source, so unset settings are read from that pool unless
	 * setDbName names another.
	 */
	private String dbName = SystemConstant.DEFAULT_DS;
	private String dbUrl;
	private String dbUser;
	private String dbPass;

	// Read only when a setting was never set, so MyConnPool, which sets all of them while it
	// builds its pools, never comes back here during its own construction.
	private PagerDB loaded() {
		try {
			return MyConnPool.getInstance().getPagerDB(dbName);
		} catch (Exception e) {
			e.printStackTrace();
			// If the pool can't be reached, this object stands in, so the getter returns its own
			// unset value (null) instead of throwing.
			return this;
		}
	}

	public BasicDataSource getDs() {
		return ds;
	}

	public void setDs(BasicDataSource ds) {
		this.ds = ds;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbUrl() {
		// Only null counts as unset: an empty string, as in setDbPass(""), is kept and never
		// replaced by the pool's value.
		return dbUrl != null ? dbUrl : loaded().dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbUser() {
		return dbUser != null ? dbUser : loaded().dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPass() {
		return dbPass != null ? dbPass : loaded().dbPass;
	}

	public void setDbPass(String dbPass) {
		this.dbPass = dbPass;
	}
}
