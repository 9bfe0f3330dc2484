/*
 * Keeps a process-wide registry of pooled data sources keyed by name, each held in a PagerDB that
 * also records type, URL and credentials. The first getInstance call fixes the configuration: the
 * no-argument form reads dbconf.properties from the classpath, the other a given file path, and
 * later calls return that same instance whatever path they pass. Pools come from each "<name>.url"
 * property and are tested with one connection. Lookups by name then hand out connections, the type
 * or the PagerDB; addDsPool registers more at runtime.
 */
package com.core.tag.pagedb;

import com.core.tag.page.PagerDB;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;

public class MyConnPool {
	static MyConnPool instance;
	public PrintWriter log;
	/**
	 * Maps pool name to PagerDB; Hashtable rejects null keys, so a PagerDB without a name cannot
	 * be added.
	 */
	public Hashtable pools = new Hashtable();

	public synchronized static MyConnPool getInstance() {
		if (instance == null)
			instance = new MyConnPool();

		return instance;
	}

	public synchronized static MyConnPool getInstance(String cfgpath) {
		if (instance == null)
			instance = new MyConnPool(cfgpath);

		return instance;
	}

	public MyConnPool() {
		init();
	}

	public MyConnPool(String cfgpath) {
		init(cfgpath);
	}

	/**
	 * Each call borrows a connection from the named pool, and closing it returns it to the pool;
	 * an unknown name throws.
	 */
	public Connection getConnection(String name) throws Exception {
		PagerDB ds = (PagerDB) pools.get(name);
		if (ds != null) {
			return ds.getDs().getConnection();
		}
		throw new Exception("为获取到任何数据库！");
	}
	
	public PagerDB getPagerDB(String name) throws Exception {
		PagerDB ds = (PagerDB) pools.get(name);
		if (ds != null) {
			return ds;
		}
		throw new Exception("未获取到任何数据连接池！" + name);
	}
	
	public String getConnectionType(String name) throws Exception {
		PagerDB ds = (PagerDB) pools.get(name);
		if (ds != null) {
			return ds.getDbType();
		}
		throw new Exception("为获取到任何数据库！");
	}
	
	public void addDsPool(PagerDB pdb) throws Exception {
		BasicDataSource ds = new BasicDataSource();
		ds.setUsername(pdb.getDbUser());
		ds.setPassword(pdb.getDbPass());
		ds.setUrl(pdb.getDbUrl());
		ds.setDriverClassName(DBUtil.getDbDriverStr(pdb.getDbType()));
		ds.setDefaultAutoCommit(true);
		// Waits at most 1000 ms for a free connection, keeps up to 20 idle and 30 active, and
		// reclaims connections left open for 60 seconds, logging where they were taken.
		ds.setMaxWait(1000);
		ds.setMaxIdle(20);
		ds.setMaxActive(30);
		ds.setLogAbandoned(true);
		ds.setRemoveAbandoned(true);
		ds.setDefaultAutoCommit(true);
		ds.setRemoveAbandonedTimeout(60);
		// Rejects a duplicate dbName.
		if (!pools.containsKey(pdb.getDbName())) {
			pdb.setDs(ds);
			pools.put(pdb.getDbName(), pdb);
		} else {
			throw new Exception("添加连接池失败");
		}
	}

	private void log(String msg) {

		System.out.println(msg);
	}

	private void init() {
		Properties dbProps = new Properties();
		// The file must be on the classpath, and its URL path is opened as a plain file.
		String configs = this.getClass().getClassLoader().getResource("dbconf.properties").getPath();
		try {
			System.out.println("configs file local at " + configs);
			FileInputStream is = new FileInputStream(configs);
			dbProps.load(is);
			is.close();
		} catch (Exception e) {
			System.err.println("不能读取属性文件. " + "请确保db.properties在CLASSPATH指定的路径中");
			// If reading fails no pools are created, so every later lookup on this instance
			// throws.
			return;
		}
		createPools(dbProps);
	}

	private void init(String cfgpath) {
		Properties dbProps = new Properties();
		try {
			System.out.println("configs file local at " + cfgpath);
			FileInputStream is = new FileInputStream(cfgpath);
			dbProps.load(is);
			is.close();
		} catch (Exception e) {
			System.err.println("不能读取属性文件. " + "请确保db.properties在CLASSPATH指定的路径中");
			return;
		}
		createPools(dbProps);
	}

	private void createPools(Properties props) {
		Enumeration propNames = props.propertyNames();
		while (propNames.hasMoreElements()) {
			String name = (String) propNames.nextElement();
			if (name.endsWith(".url")) {
				// The pool name is the key before its last dot, e.g. oracle.url gives pool oracle,
				// whose .type, .user, .password and .maxconn are then read.
				String poolName = name.substring(0, name.lastIndexOf("."));
				String url = props.getProperty(poolName + ".url");
				if (url == null) {
					log("没有为连接池" + poolName + "指定URL");
					continue;
				}
				String dbtype = props.getProperty(poolName + ".type");
				String driverClassName = DBUtil.getDbDriverStr(dbtype);
				String user = props.getProperty(poolName + ".user");
				String password = props.getProperty(poolName + ".password");
				String maxconn = props.getProperty(poolName + ".maxconn", "10");
				BasicDataSource ds = new BasicDataSource();
				ds.setUsername(user);
				ds.setPassword(password);
				ds.setUrl(url);
				ds.setDriverClassName(driverClassName);
				int max;
				ds.setLogAbandoned(true);
				ds.setRemoveAbandoned(true);
				ds.setDefaultAutoCommit(true);
				try {
					max = Integer.parseInt(maxconn);
					// maxconn defaults to 10 and is raised to at least 10, so maxconn=5 still
					// allows 10 active connections; a non-numeric value leaves the pool out.
					max = max < 10 ? 10 : max;
					ds.setMaxWait(1000);
					ds.setMaxIdle(30);
					ds.setMaxActive(max);
					ds.setRemoveAbandonedTimeout(60);
					PagerDB pd = new PagerDB();
					pd.setDs(ds);
					pd.setDbType(dbtype);
					pd.setDbName(poolName);
					pd.setDbUrl(url);
					pd.setDbUser(user);
					pd.setDbPass(password);
					// 试取一次连接，确认连接池可用
					ds.getConnection().close();
					// A pool is registered only after it has handed out a connection; any failure
					// is printed and the pool is left out.
					pools.put(poolName, pd);
					log("成功创建连接池" + poolName);
				} catch (NumberFormatException e) {
					log("错误的最大连接数限制: " + maxconn + " .连接池: " + poolName);
					max = 0;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads the classpath configuration and borrows a connection from the pool named oracle.
	 */
	public static void main(String args[]) throws Exception {
		MyConnPool mc = MyConnPool.getInstance();
		Connection con = mc.getConnection("oracle");
	}
}
