/*
 * Turns a keyed SQL statement into one page of rows plus a total count for a Pager, and carries
 * small helpers used around it. getData takes the Pager's SQL and lets changeSqlOrder apply the
 * requested sort. changeSqlParam then turns :name placeholders into ? marks bound from p.mapParam.
 * The result is wrapped once as a count query and once as a vendor-specific page query chosen by
 * getPageSql, and both run through DBUtil on one connection. setParams binds HTTP request
 * parameters onto a bean by reflection, parseDate shifts a formatted date by whole days, months or
 * years, and toHTMLChar escapes markup characters for display.
 */
package com.core.tag.util;

import com.core.tag.page.Pager;
import com.core.tag.page.PagerDB;
import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.ILimit;
import com.core.tag.pagedb.MsSqlLimit;
import com.core.tag.pagedb.MySqlLimit;
import com.core.tag.pagedb.OracleLimit;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class TableTool {
	
	
  /**
   * Opens a connection from the PagerDB URL and credentials; any SQL, class-loading or I/O failure
   * is printed and null is returned.
   */
  public static Connection getCon(PagerDB pd){
	  Connection con=null;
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
	
 
  /**
   * Takes the connection from the PagerDB data source, and the overload below closes it when done.
   */
  public Pager getData(Pager p,PagerDB pd) throws SQLException, ClassNotFoundException, IOException, InstantiationException, IllegalAccessException{
	  return getData(p,pd,pd.getDs().getConnection());
  }

 	/**
 	 * Rewrites the keyed SQL for sorting and parameters, runs a count query and then a paged
 	 * query, and closes the given connection whether the query succeeds or throws.
 	 */
 	public synchronized Pager getData(Pager p,PagerDB pd,Connection datacon) throws SQLException, ClassNotFoundException, IOException, InstantiationException, IllegalAccessException{
 		// The method is synchronized on this instance, so concurrent calls through one TableTool
 		// run one after another.
 		try {
 			String sql = p.getExeSql();
 			if(sql==null){
 				// A key with no registered statement leaves the executable SQL null, and the error
 				// reports the key name.
 				throw new NullPointerException(p.getSqlKey()+",不存在!");
 			}
			// Sorting is applied before parameters are bound, and both happen before wrapping, so
			// the count query and the page query see the same final text and the same order of ?
			// marks.
			sql = changeSqlOrder(p, sql);
			sql = changeSqlParam(p, sql);
			String countsql=getPageCountSql(sql);
			// Page index and size arrive as strings; non-numeric values throw
			// NumberFormatException before any query runs.
			String pagesql = getPageSql(pd.getDbType(),sql, Integer.parseInt(p.getPageIndex()), Integer.parseInt(p.getPageSize()));
			System.out.println("pageSql::"+pagesql);
			// The count query returns a single value whose text form is parsed as the total row
			// count.
			int	rowTotal = Integer.parseInt(DBUtil.queryObject(datacon, countsql, p.getParamObj()).toString());
			List<Map<String, Object>> listmap ;
			// When isExistExp is set and the total is at most getExpMaxRowCount, the unwrapped SQL
			// runs instead, so all matching rows come back together.
			if(rowTotal<=p.getExpMaxRowCount()&&p.isExistExp()){
				pagesql=sql;
			}
			listmap=DBUtil.queryMapList(datacon, pagesql, p.listColNames, p.getParamObj());
			p.setListMap(listmap);
			p.setRowTotal(rowTotal);
			// A check-value query runs only when a check key is set and a statement is registered
			// for it; its single column fills the Pager's chkColVals.
			if(p.getCheckSqlKey().length()>0&&SystemConstant.get(p.getCheckSqlKey())!=null){
				p.setChkColVals(DBUtil.queryOneColList(datacon, SystemConstant.get(p.getCheckSqlKey())));
			}
 			return p;
 		} finally {
 			datacon.close();
 		}
	} 
 	
 	public String getPageCountSql(String sql){
 		// Wraps the statement as a derived table aliased r, so select * from t becomes select
 		// count(1) from (select * from t) r.
 		return "select count(1) from ("+sql+") r"; 
 	}
 	
 	/**
 	 * 根据不同数据库类型组装 各符合自己的数据库类型数据源的分页sql语句,
 	 * @param dbtype 数据库类型
 	 * @param sql
 	 * @param pageIndex 当前页码
 	 * @param pageSize 需要显示的条数
 	 * @return
 	 */
 	public String getPageSql(String dbtype,String sql,int pageIndex,int pageSize) {
	// dbtype is compared ignoring case against oracle, mysql and mssql; any other value, including
	// null, falls back to the Oracle form.
	ILimit ilimit = null;
	if("oracle".equalsIgnoreCase(dbtype)){
		ilimit=new OracleLimit();
		return ilimit.getLimitString(sql, pageIndex, pageSize);
	}else if("mysql".equalsIgnoreCase(dbtype)){
		ilimit = new MySqlLimit();
		return ilimit.getLimitString(sql, pageIndex, pageSize);
	}else if("mssql".equalsIgnoreCase(dbtype)){
		ilimit = new MsSqlLimit();
		return ilimit.getLimitString(sql, pageIndex, pageSize);
	}
	ilimit = new OracleLimit();
	return ilimit.getLimitString(sql, pageIndex, pageSize);
 	}
 	 
 	
 	/**
 	 * 判断类的属性Field数组中是否存在对应的字段名
 	 * @param fields
 	 * @param key
 	 * @return
 	 */
 	public static Field isExistsField(Field[] fields,String key){
 		// Returns the first field whose name equals key ignoring case, or null when none does.
 		for(int i=0;i<fields.length;i++){
 			if(fields[i].getName().equalsIgnoreCase(key)){
 				return fields[i];
 			}
 		}
 		return null;
 	}
 	
 	public static String changeFirstChar(String src){
 		// Expects a non-empty string; for abc it returns Abc.
 		if(src!=null){
 			StringBuffer sb = new StringBuffer(src);
 			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
 			return sb.toString();
 		}else{
 			return null;
 		}
 	}
 
 	/**
 	 * A sort column may hold only letters, digits, underscore, dot and dollar, so qualified names
 	 * like t.name pass. The direction must be asc, desc or empty, in any letter case.
 	 */
 	private static final Pattern SORT_COL_PATTERN = Pattern.compile("[\\p{L}\\p{N}_.$]+");
 	private static final Pattern SORT_VAL_PATTERN = Pattern.compile("(asc|desc)?", Pattern.CASE_INSENSITIVE);

 	public String changeSqlOrder(Pager p,String sql){
 		if(p.getSortCol()!=null&&p.getSortCol().length()>0){
 			String sortCol = p.getSortCol().trim();
 			String sortVal = p.getSortVal()==null?"":p.getSortVal().trim();
 			// When either value fails its pattern, the SQL is returned without any sort change.
 			if(!SORT_COL_PATTERN.matcher(sortCol).matches()||!SORT_VAL_PATTERN.matcher(sortVal).matches()){
 				return sql;
 			}
 			// The last order keyword is found ignoring case, so an earlier order by inside a
 			// subquery is passed over when the outer query has its own.
 			int splitIndex = sql.toLowerCase().lastIndexOf("order ");
 			if(splitIndex>0){
 				String sourcesql = sql.substring(0,splitIndex);//orderby前部sql;
 				String orderbyStr = sql.substring(splitIndex,sql.length());//orderby后部sql
 				// A closing parenthesis after the last order means that order belongs to a
 				// subquery, so a new outer order by is appended instead.
 				if(orderbyStr.indexOf(")")>0){
 					sql += " order by "+sortCol+" "+sortVal;
 				}else{
 					//包含  by 排序需要进一步判断  by后面的条件
 					if(orderbyStr.toLowerCase().indexOf(" by")>0){
 						// Replaces everything from " by" to the end. For select * from t order by
 						// name, sorted by age desc, the tail order by name becomes order by age
 						// desc; a tail without " by" is left as it is.
 						String neworderby = " "+orderbyStr.replace(orderbyStr.substring(orderbyStr.toLowerCase().indexOf(" by"), orderbyStr.length()), " by "+sortCol+" "+sortVal);
 						sql = sourcesql+neworderby;
 					}
 				}
 			}else{
 				sql += " order by "+sortCol+" "+sortVal;
 			}
 		}
 		return sql;
 	}
 	
 	
 	
 	public String changeSqlParam(Pager p,String sql) throws SQLException{
 		// Text between # marks is an optional condition: it is kept when the Pager has a value for
 		// its parameter and is otherwise replaced with 1=1.
 		String regx1 = "#.*?#";
 		String repstr = "1=1";
 		Pattern pattern = Pattern.compile(regx1);
 		Matcher macher = pattern.matcher(sql);
 		List<String> listsqlspan = new ArrayList<String>();
 		List<Map<String,String>> paramList = new ArrayList<Map<String,String>>();
 		boolean isExistMacher = false;
// 		整理必须参数列表
 		while(macher.find()){
 			isExistMacher=true;
 			String sqlspan = macher.group();
 			listsqlspan.add(sqlspan);
 		}
 		// Captures the name after a colon that follows a comparison or like, so group 2 of like
 		// '%:area%' is area.
 		Pattern patternNormal = Pattern.compile("(=|>|<|>=|<=|like.*?|=\\s+|>\\s+|<\\s+):(\\w+)");
 		Matcher matcher = patternNormal.matcher(sql);
 		while(matcher.find()){
 			//判断sql部分参数是否存在pager对象里面,如果存在则必须参数的存在并添加到paramList,否则替换整个sql部分参数1=1
 			String paramname = matcher.group(2).trim().toLowerCase();
 			int j = -1;
 			// strIndexOfList finds the #-span holding this parameter, and each span is removed
 			// once matched so it is handled only once.
 			if(isExistMacher && (j=strIndexOfList(":"+paramname,listsqlspan))>=0){
 				Map<String,String> parammap = isExistsParamInSql(listsqlspan.get(j).toLowerCase(),p);
 				if(parammap==null){
 					// For select * from dic_website where #area like '%:area%'# with no area
 					// value, the condition becomes where 1=1.
 					sql = sql.replace(listsqlspan.get(j), repstr);
 				}else{
 					paramList.add(parammap);
 				}
 				listsqlspan.remove(j);
 			}else { 
 				/*****************?占位符参数名称对应的参数是否存在**********************/
 				//1、将sql语句的条件占位符':参数名称'的参数名称放入map,2、将参数名称转成?，3、遍历map是否存在塞入?填充的字符串
// 				添加参数key:参数名 
 				Map<String, String> parammap = new HashMap<String, String>();
 				parammap.put("name",paramname);
 				parammap.put("replacestr",":"+paramname);
 				paramList.add(parammap);
 			}
 		}
 		// Strips the remaining # marks so that kept optional conditions become plain SQL.
 		sql = sql.replaceAll("#", "");
 		if(paramList.size()>0){
 			Object[] params = new String[paramList.size()];
 			for(int i=0;i<paramList.size();i++){
 				Map<String,String> map = paramList.get(i);
 				// Each name is looked up lower-cased in p.mapParam, and a null value stops the
 				// query with SQLException.
 				if(p.mapParam.get(map.get("name"))==null){
 					throw new SQLException("sql必要参数："+map.get("name")+" 没有值");
 				}
 				Matcher m = Pattern.compile(map.get("replacestr"), Pattern.CASE_INSENSITIVE).matcher(sql);
 				// Placeholders are replaced left to right in the order they were found, so
 				// params[i] lines up with the i-th ?. With area set to x, like '%:area%' becomes
 				// like ? bound to %x%.
 				sql = m.replaceFirst("?");
 				params[i] = p.mapParam.get(map.get("name"));
 				System.out.println("param=="+map.get("name")+":"+params[i]);
 			}
 			// With no placeholders this step is skipped and the Pager's existing parameter array
 			// is left unchanged.
 			p.setParamObj(params);
 			return sql;
 		}
 		return sql;
 	}
 	
 	
 	
 	public int strIndexOfList(String str,List<String> list){
 		for(int i=0;i<list.size();i++){
 			// The match must lie past index 0; spans begin with #, so the name never sits there.
 			if(list.get(i).toLowerCase().indexOf(str.toLowerCase())>0){
 				return i;
 			}
 		}
 		return -1;
 	}
 	
 	  /**
 	   * For a #-span, returns the name and placeholder text of the first parameter that the Pager
 	   * holds, or null when it holds none of them.
 	   */
 	  public Map<String,String> isExistsParamInSql(String paramsql,Pager p){
			Map<String,String> map = new HashMap<String,String>();
 	  		Pattern pattern = Pattern.compile(":(\\w+)");
 	  		Matcher matcher = pattern.matcher(paramsql);
 	  		while(matcher.find()){
 	  			//判断sql部分参数是否存在pager对象里面,如果存在则必须参数的存在并添加到paramList,否则替换整个sql部分参数1=1
 	  			String paramname = matcher.group(1).trim().toLowerCase();
 	  			if(p.mapParam.containsKey(paramname)){
	  				// For like conditions, the text between the first quote and the name, and
	  				// between the name and the last quote, is moved into the bound value,
	  				// overwriting the entry in p.mapParam. The whole quoted literal becomes the
	  				// placeholder, so '%:area%' with value x binds %x%.
	  				if(paramsql.contains("like")){
	  					String like_start = paramsql.substring(paramsql.indexOf("'")+1,paramsql.lastIndexOf(paramname)-1);
	  					String like_end = paramsql.substring(paramsql.lastIndexOf(paramname)+paramname.length(),paramsql.lastIndexOf("'"));
	  					map.put("name",paramname );
	  					String paramvalue = p.mapParam.get(paramname).toString();
	  					p.mapParam.put(paramname, like_start+paramvalue+like_end);
	  					map.put("replacestr","'"+like_start+":"+paramname+like_end+"'" );
	  					return map;
	  				}
	  				map.put("name",paramname );
	  				map.put("replacestr",":"+paramname );
	  				return map;
	  			}
 	  		}
 	  	return null;
 	  }
 	 
    
 	/**
 	 * 根据传入的bean泛型及request参数
 	 * @param request
 	 * @param p
 	 * @return
 	 */
 	public static <T> T setParams(HttpServletRequest request,T p){
 		 // Copies request parameters onto fields whose names match while ignoring case, calling
 		 // setters named from the field.
 		 Enumeration<String> paramNames = request.getParameterNames();  
 	     // getDeclaredFields covers only fields declared on the bean's own class, not inherited
 	     // ones.
 	     Class<? extends Object> pclass = p.getClass();
 	     Field[] fields = pclass.getDeclaredFields();
 	     while (paramNames.hasMoreElements()) {  
 	         String key = paramNames.nextElement();  
 	         Field fieldType = isExistsField(fields, key);
 	         if(fieldType!=null){
 	        	  // The setter name comes from the field, so TID matches field tid and calls setTid.
 	        	  String methodName = "set"+changeFirstChar(fieldType.getName()); //构建set对象的方法名称 
 	        	  String v = request.getParameter(key); 
 	        	  /**
	        	  	* 将取得的参数值转成目标对象的数据类型
 	        	  */
	        	  Object cv = convertValue(fieldType.getType().getName(),v);
 			     try {
 						// The setter must be public and take exactly the field's type; any
 						// reflection failure is printed and that parameter is skipped.
 						pclass.getMethod(methodName, fieldType.getType()).invoke(p, cv);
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
 	
 	private static  Object convertValue(String n,String value){
 		// Maps the field's type name to a parse of the text, so for int, 42 becomes Integer 42.
 		// Types not listed return an empty string, which the setter call then rejects unless its
 		// parameter accepts a String.
 		if(value==null) return null;
 		if("java.lang.String".equals(n)) return value;
 	    else if("java.lang.Integer".equals(n)||"int".equals(n)) {
 	    	return Integer.parseInt(value);
 	    }
 	    else if("java.lang.Byte".equals(n)||"byte".equals(n)) {
 	    	return Byte.parseByte(value);
 	    }
 	    else if("java.lang.Short".equals(n)||"short".equals(n)) {
 	    	return Short.parseShort(value);
 	    }
 	    else if("java.lang.Long".equals(n)||"long".equals(n)) {
 	    	return Long.parseLong(value);
 	    }
 	    else if("java.lang.Float".equals(n)||"float".equals(n)) {
 	    	return Float.parseFloat(value);
 	    }
 	    else if("java.lang.Double".equals(n)||"double".equals(n)) {
 	    	return Double.parseDouble(value);
 	    }
 	    else{
 	    	System.out.println("Error：暂时不支持此数据类型，请使用其他类型代替此类型！");
 	    	return "";
 	    }
 	}
 	
 	
 	/**
 	 * 根据日期相隔(yyyy-mm-dd|yyyy-mm|yyyy)属性
 	 * fmt:yyyy-mm-dd|yyyy-mm|yyyy
 	 * rule: 相隔周期数量，正数为之后rule周期数|负数为之前rule周期数
 	 * @param date
 	 * @param fmt
 	 * @param rule
 	 * @return
 	 */
 	public static String parseDate(String date,String fmt,int rule){
 		 // In SimpleDateFormat mm is minutes, so the documented -mm month becomes -MM.
 		 SimpleDateFormat dd = new SimpleDateFormat(fmt.replace("-mm", "-MM"));
 		try {
 			// A null or empty date starts from today in the given format.
 			if(date==null||date.length()==0){
 				date = dd.format(new Date());
 			}
 			Calendar originalDate = Calendar.getInstance();
 			originalDate.setTime(dd.parse(date));
 			// fmt picks the unit ignoring case, and any other fmt just reformats the date without
 			// shifting. A negative rule moves back, so rule -1 with yyyy-mm gives the previous
 			// month.
 			if("yyyy-mm-dd".equalsIgnoreCase(fmt)){
 				originalDate.add(Calendar.DAY_OF_YEAR, rule);
 			}else if("yyyy-mm".equalsIgnoreCase(fmt)){
 				originalDate.add(Calendar.MONTH, rule);
 			}else if("yyyy".equalsIgnoreCase(fmt)){
 				originalDate.add(Calendar.YEAR, rule);
 			}
 			Date edate = originalDate.getTime();
 			return dd.format(edate);
		} catch (Exception e) {
			// Parse failures are printed and an empty string is returned.
			e.printStackTrace();
			return "";
		}
 	}
 	
 	
 	/**
 	 * Maps each escaped character to its numeric character reference.
 	 */
 	public static final Map<String,String> HTML_CHAR=new HashMap<String,String>();
 	/**
	 * 初始化特殊字符Map
	 */
 	static{
 		HTML_CHAR.put("&", "&#38;");
 		HTML_CHAR.put("\"", "&#34;");
 		HTML_CHAR.put("<", "&#60;");
 		HTML_CHAR.put(">", "&#62;");
 		HTML_CHAR.put("'", "&#39;");
 	}
 	/**
	 * 转换小于号、大于号、双引号、与号等（由于浏览器识别前台的原因，数据表里的字段值包含这些符号时得不到正常显示）为HTML代码
	 * @param str 需要转换的字符串
	 * @return
	 */
 	public final static String toHTMLChar(String str){
 		if(str==null){
 			// A null input gives an empty string.
 			return new String();
 		}
 		StringBuilder sb=new StringBuilder(str);
 		for(int i=0;i<sb.length();i++){
 			char tempChar=sb.charAt(i);
 			//判断是否在map中
 			if(HTML_CHAR.containsKey(Character.toString(tempChar))){
 				// In a<b, the < at index 1 becomes five characters and i moves to 5. The next
 				// check is b at index 6, so the inserted entity's own & is not escaped again.
 				String tempStr=HTML_CHAR.get(Character.toString(tempChar));
 				//将该字符替换
 				sb.replace(i, i+1, tempStr);
 				//如果插入的内容超过一个字符
 				i+=tempStr.length()-1;
 			}
 		}
 		return sb.toString();
 	}
 	
 	
 	public static void main(String[] args) {
 		// Demonstration only: it lower-cases a sample query and prints each bound parameter name,
 		// here fzrid, then reorders by col. The sample's tail holds nt.gsrq desc, so the direction
 		// flips and it becomes nt.gsrq asc.
 		String sql="                 (select bu.user_clname from bi_SyS_userinfo bu where bu.user_pkid = nt.user_pkid ) as userName,   nt.user_pkid, (select s.week from Nb_Sys_Datetime s where s.solarcalendar=nt.gsrq) as week,   to_char(nt.gsrq,'yyyy-MM-dd') as gsrq,    nt.cost_pkid,    nt.cost_name,     nt.etype,     (select bs.md_clsname from Bi_Sys_Simplemd bs where bs.md_type =  nt.etype) as md_clsname,     nt.nextshr,    (select bu.user_clname from bi_SyS_userinfo bu where bu.user_pkid = nt.nextshr ) as nextName,   nt.shtime1,    nt.createtime,    (select bu.user_clname from bi_SyS_userinfo bu where bu.user_pkid = nt.shuser1 ) as shuserName,    nt.gs,     (case when nt.shzt ='DM00116141747' then '待审核' when  nt.shzt='DM00116141751' then '审核完毕' when nt.shzt= 'DM00116141750' then'审核驳回' end ) as shztName,    nt.shzt,    nt.gzms,    nt.bhdesc  FROM Nb_Sys_Employee_Time NT WHERE nt.user_pkid in (         select distinct NC.COST_USER from  nb_sys_cost_center nc where nc.valid='T'          AND NC.COST_USER IN (                     SELECT BU.USER_PKID FROM Bi_Sys_Userinfo BU WHERE BU.USER_PKID =NC.COST_USER AND BU.FALG_LOGIN='T'         )    ) AND NT.VALID='T'    and #nt.user_pkid =:fzrid#   order by  userName desc,nt.gsrq desc,nt.createtime asc";
 		String col="gsrq";
 		String orderby="";
 		sql=sql.toLowerCase();
 		Pattern pattern = Pattern.compile("(=|>|<|>=|<=|like.*?|=\\s+|>\\s+|<\\s+):(\\w+)");
 		Matcher matcher = pattern.matcher(sql);
 		while(matcher.find()){
 			System.out.println(matcher.group(2));
 		}
 		int splitIndex = sql.toLowerCase().lastIndexOf("order ");
			String sourcesql = sql.substring(0,splitIndex);//orderby前部sql;
			System.out.println("source sql:"+sourcesql);
			if(splitIndex>0){
				String orderbyStr = sql.substring(splitIndex,sql.length());//orderby后部sql
				System.out.println("order by sql:"+orderbyStr);
				if(orderbyStr.indexOf(")")>0){
					sql = sql+"select * from ("+sql+") order by "+col+" "+orderby;
				}else if(orderbyStr.toLowerCase().indexOf(col.toLowerCase())>0){
					Pattern parPattern2 = Pattern.compile(col+"\\s+(asc|desc)?\\s*",Pattern.CASE_INSENSITIVE);
					Matcher matherorder = parPattern2.matcher(orderbyStr);
					String repsortstr="";
					while(matherorder.find()){
						repsortstr=matherorder.group();
					}
					if(repsortstr.toLowerCase().contains(" desc")){
						orderby = "asc";
					}else{
						orderby = "desc";
					}
					String neworderby = " "+orderbyStr.replace(repsortstr,col.toLowerCase()+" "+orderby);
					sql = sourcesql+neworderby;
				}else{
					sql = sql+","+col+" "+orderby;
				}
			}else{
				sql = sql+" order by "+col+" "+orderby;
			}
			System.out.println(sql);
	}
}
