/*
 * On web application start, sets up the connection pool from the dbcfg init parameter and loads
 * the SQL XML files listed in sqlcfg; nothing is done on shutdown.
 */
package com.core.tag.util;

import com.core.tag.pagedb.MyConnPool;
import com.core.tag.sql.XMLLoader;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class TagContextListener implements ServletContextListener {

  public void contextDestroyed(ServletContextEvent arg0) {}
  
  public void contextInitialized(ServletContextEvent arg0) {
    ServletContext sc = arg0.getServletContext();
    String cfgpath = sc.getInitParameter("dbcfg");
//    初始化数据库相关信息
    String sqlcfg = sc.getInitParameter("sqlcfg");
    if(cfgpath!=null&&cfgpath.length()>0){
    	// A classpath: prefix is resolved under /WEB-INF/classes of the deployed application. Any
    	// other non-empty value is passed as a file path, and an absent value uses the no-argument
    	// getInstance.
    	if(cfgpath.startsWith("classpath:")){
	    	MyConnPool.getInstance(sc.getRealPath("/WEB-INF/classes/"+cfgpath.replace("classpath:", ""))); 
	    }else{
	    	MyConnPool.getInstance(cfgpath);   
	    }
    }else{
    	MyConnPool.getInstance();
    }
//    加载配置sqlxml
    if(sqlcfg!=null&&sqlcfg.length()>0){
    	// Only a classpath: value is loaded, so classpath:a.xml, b.xml becomes the real paths of
    	// WEB-INF/classes/a.xml and WEB-INF/classes/b.xml. Values without the prefix are skipped.
    	if(sqlcfg.startsWith("classpath:")){
    		sqlcfg=sqlcfg.replace("classpath:", "");
    		String[] paths = sqlcfg.split("[,]");
    		for (int i = 0; i < paths.length; i++) {
				paths[i] = sc.getRealPath("/WEB-INF/classes/"+paths[i].trim());
			}
    		new XMLLoader().initSQLFile(paths);
    	}
    }
  }
}
