/*
 * Loads keyed SQL statements from XML files into the shared SystemConstant registry and also
 * returns them as a map. initSQLFile parses each file in turn and takes every child of the root
 * element as one entry. The entry's key is its trimmed, lower-cased key attribute and its SQL is
 * its trimmed text. Each path is remembered in a static list so that reLoadSqlFile can read the
 * same files again later, and loadSqlFile wraps a single-file load.
 */
package com.core.tag.sql;

import com.core.tag.util.SystemConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class  XMLLoader {
	/**
	 * Paths of every file ever passed to initSQLFile, without duplicates, kept across instances
	 * for reloading.
	 */
	private static List<String> listFilePath;
	public Map initSQLFile(String... filePaths){
		Map hmap = new HashMap();
	        listFilePath = (listFilePath==null)?new ArrayList<String>():listFilePath;
	        for(int j=0;j<filePaths.length;j++){
	        	String filepath =  filePaths[j];
	        	SAXBuilder builder = null;
	        	InputStream ips = null;
	        	if(!listFilePath.contains(filepath)) listFilePath.add(filepath);
	        	try{
	    		     builder=new SAXBuilder();
	    		     // 禁止解析外部实体
	    		     builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		     builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		     ips=new FileInputStream(new File(filepath));
	    		     System.out.println("init sql xml:"+filepath);
	    		     Document doc=builder.build(ips);
	    		     Element root=doc.getRootElement();  //取得根结点
	    		     List list=root.getChildren();
	    	            for(int i=0;i<list.size();i++){
	    	                Element elm=(Element)list.get(i);
	    	                // An element with no key attribute throws here, and the catch below
	    	                // then ends the loop for this file.
	    	                String key = elm.getAttribute("key").getValue().trim().toLowerCase();
	    	                String sql = elm.getText().trim();
	    	                SystemConstant.put(key, sql);
	    	                // A later entry with the same key, in this file or a later one,
	    	                // replaces the earlier SQL in both maps.
	    	                hmap.put(key, sql);
	    	            }
	        	}catch(Exception e){
	        		// Clears everything gathered so far, including entries from earlier files, but
	        		// entries already written to SystemConstant stay. With files A, B and C where
	        		// B fails, the result holds only C's entries.
	        		hmap.clear();
	        		System.err.print("解析文件 "+filepath+" 时发生错误");
	        	}finally{
	        		if(ips!=null){
	        			try {
	        				ips.close();
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	}
	        }
	        return hmap;
	    }
	
	public static void reLoadSqlFile(){
		if(listFilePath!=null){
			try {
				// Passing the remembered paths back in adds nothing to the list, since each path
				// is already present.
				new XMLLoader().initSQLFile(listFilePath.toArray(new String[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Map loadSqlFile(String filepath){
		try {
			return new XMLLoader().initSQLFile(filepath);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null when initSQLFile throws; a file that fails to parse is handled inside
			// it and yields an empty or partial map instead.
			return null;
		}
	}
	
	
	   public static void main(String[] args) throws Exception { 
		   System.out.println(loadSqlFile("D:/project_new/webdemo/src/sqlquery.xml"));
	   }  
	}
