/*
 * Holds the settings and results of one paged, sortable, exportable table, as Java-bean
 * properties, mostly strings. Some setters also derive state. setRowTotal computes pageTotal from
 * pageSize. setSqlParam parses its text into mapParam. setHidCols, setActionCol and setListMap
 * rebuild the lists of hidden, custom and action columns. Because these derivations read other
 * fields when the setter runs, pageSize must be set before rowTotal, and headCols and listColNames
 * before listMap. setExpDoc clears the row-selection, button and action settings whenever an
 * export type is given.
 */
package com.core.tag.page;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pager {

	public Pager() {
	}

	/**
	 * Static map shared by every Pager; its keys are the export types that isExistExp accepts, and
	 * its values are the button labels.
	 */
	public static Map<String, String> DOC_MAP = new HashMap<String, String>();

	static {
		DOC_MAP.put( "doc", "导出word" );
		DOC_MAP.put( "xls", "导出excel" );
		DOC_MAP.put( "pdf", "导出pdf" );
	}
	
	private String lastColName = "维护";
	public String getLastColName() {
		return lastColName;
	}

	public void setLastColName( String lastColName ) {
		this.lastColName = lastColName;
	}

	public Object[] getParamObj() {
		return paramObj;
	}

	public void setParamObj( Object[] paramObj ) {
		this.paramObj = paramObj;
	}

	/**
	 * "0" is also the value that setExpDoc restores when an export is requested.
	 */
	private String selectRowBtn = "0";
	public String getSelectRowBtn() {
		return selectRowBtn;
	}

	public void setSelectRowBtn( String selectRowBtn ) {
		this.selectRowBtn = selectRowBtn;
	}

	/* ********************
	 * 标题
	 * ******************** 
	 */
	private String title = "";

	/* ********************
	 * 主键列表 作为返回值
	 * ******************** 
	 */
	private String colPK = "";
	public String getColPK() {
		return colPK;
	}

	public void setColPK( String colPK ) {
		this.colPK = colPK;
	}

	/* ********************
	 * 是否显示行号
	 * ******************** 
	 */
	private String isRowNum = "false";
	public String getIsRowNum() {
		return isRowNum;
	}

	public void setIsRowNum( String isRowNum ) {
		this.isRowNum = isRowNum;
	}

	/* ********************
	 * 每页大大小 
	 * ******************** 
	 */
	private String pageSize = "20";
	/**
	 * Kept as text and parsed with Integer.parseInt in setRowTotal, so it must hold a positive
	 * integer.
	 */
	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize( String pageSize ) {
		this.pageSize = pageSize;
	}

	/* ********************
	 * 总页数 
	 * ******************** 
	 */
	private int pageTotal = 1;
	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal( int pageTotal ) {
		this.pageTotal = pageTotal;
	}

	/* ********************
	 * 当前页数
	 * ******************** 
	 */
	private String pageIndex = "1";

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex( String pageIndex ) {
		this.pageIndex = pageIndex;
	}

	/* ********************
	 * 总记录数
	 * ******************** 
	 */
	private int rowTotal = 0;

	public int getRowTotal() {
		return rowTotal;
	}

	/**
	 * The page count is computed when this setter runs, from the pageSize in effect at that
	 * moment.
	 */
	public void setRowTotal( int rowTotal ) {
		this.rowTotal = rowTotal;
		// With rowTotal 45 and pageSize "20", ceil(2.25) gives 3 pages; a total of 0 or less
		// leaves pageTotal at its previous value, which starts as 1.
		if ( this.rowTotal > 0 )
			this.pageTotal = (int) Math.ceil( (double) rowTotal / Integer.parseInt( pageSize ) );
	}

	/*
	 * 用于主查询 生成列名\记录数\分页 等
	 */
	public List<String> listColNames = new ArrayList<String>();

	public List<String> getListColNames() {
		return listColNames;
	}

	public void setListColNames( List<String> listColNames ) {
		this.listColNames = listColNames;
	}

	/* ********************
	 *  结果集  
	 * ******************** 
	 */
	public List<Map<String, Object>> listMap = null;

	public List<Map<String, Object>> getListMap() {
		return listMap;
	}

	public void setListMap( List<Map<String, Object>> listMap ) {
		this.listMap = listMap;
		// Storing the result set also rebuilds the header lists, so headCols and listColNames must
		// already be set.
		setTableHeadCol( this );
	}

	/* ********************
	 * 表名 
	 * ******************** 
	 */
	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName( String tableName ) {
		this.tableName = tableName;
	}

	/* ********************
	 * 查询SQL KEY 
	 * ******************** 
	 */
	private String sqlKey = "";

	public String getSqlKey() {
		return sqlKey;
	}

	public void setSqlKey( String sqlKey ) {
		this.sqlKey = sqlKey;
	}

	/* ********************
	 * 查询SQL 参数 
	 * ******************** 
	 */
	private String sqlParam = "";

	public String getSqlParam() {
		return sqlParam;
	}

	/**
	 * The raw text is stored as given and also parsed into mapParam.
	 */
	public void setSqlParam( String sqlParam ) {
		this.sqlParam = sqlParam;
		setParam( this.sqlParam );
	}

	/* ********************
	 * 显示的列名,以列名:自定义列名形式逗号隔开
	 * ******************** 
	 */
	private String headCols = "";

	public String getHeadCols() {
		return headCols;

	}

	public void setHeadCols( String headCols ) {
		this.headCols = headCols;
	}
	
	/**
	 * With headCols "name:Name,age:Age" and listColNames [NAME, AGE, ID], this yields the custom
	 * columns [name, age] with labels [Name, Age], the hidden column list [id], and listColNames
	 * reordered to [NAME, AGE, ID].
	 */
	public void setTableHeadCol(Pager p) {

		// A headCols value that is empty or only blanks falls through to the else branch, which
		// shows every queried column under its own name.
		if ( p.getHeadCols() != null && p.getHeadCols().trim().length() > 0 ) {
			listCustomerCol.clear();
			listCustomerColNames.clear();
			List<String> listsort = new ArrayList<String>();
			// 设置自定义列名
			String[] cols = p.getHeadCols().split( "[,]" );
			for ( int i = 0; i < cols.length; ++i ) {
				// An entry with no colon, or with the colon first, is skipped; a skipped column is
				// not listed in listCustomerCol, so it ends up in the hidden list.
				if ( cols[i].indexOf( ":" ) > 0 ) {
					String[] arr = cols[i].split( "[:]" );
					getListCustomerCol().add( arr[0].trim().toLowerCase() );
					getListCustomerColNames().add( arr[1].trim() );
					listsort.add( arr[0].trim().toUpperCase() );
				}
			}
			// 将没自定义的列名加入隐藏列列表，并排在自定义列之后
			listHideCols.clear();
			// The hidden list is cleared and rebuilt from the queried columns, so any values set
			// earlier through setHidCols are lost on this path.
			for ( int i = 0; i < getListColNames().size(); ++i ) {
				String tablecol = getListColNames().get( i ).toLowerCase();
				if ( !getListCustomerCol().contains( tablecol ) ) {
					getListHideCols().add( tablecol );
					listsort.add( tablecol.toUpperCase() );
				}
			}
			// 注意ORACAL列名排序
			this.setListColNames( listsort );

		} else {
			// Both lists are set to the same listColNames object, so a column's label is its own
			// name, and a change made through one list shows in the other.
			p.setListCustomerCol( p.listColNames );
			p.setListCustomerColNames( p.listColNames );
		}
	}

	/* ********************
	 * 分页或不分页  默认为分页
	 * ******************** 
	 */
	private String isPage = "true";

	public String getIsPage() {
		return isPage;
	}

	public void setIsPage( String isPage ) {
		this.isPage = isPage;
	}

	/* ********************
	 * 默认为空  且有效值存在Map变量中。
	 * ******************** 
	 */
	private String expDoc = "";

	public String getExpDoc() {
		return expDoc;
	}

	/* ********************
	 * 按钮为空
	 * ******************** 
	 */
	private String expBtn = "";

	public String getExpBtn() {
		return expBtn;
	}

	/* ********************
	 * 导出功能，行选择功能，列维护功能，互斥。
	 * ******************** 
	 */
	public void setExpDoc( String expDoc ) {
		// Any non-empty export type turns off the primary-key return, the button, row selection
		// and the action column string; an empty value changes only expDoc.
		if ( !"".equals( expDoc ) ) {
			this.colPK = "";
			this.expBtn = "";
			this.selectRowBtn = "0";
			this.actionCol = "";
		}
		this.expDoc = expDoc;
	}

	public void setExpBtn( String expBtn ) {
		this.expBtn = expBtn;
	}

	/**
	 * True only when expDoc is one of the DOC_MAP keys doc, xls or pdf; isExport, by contrast, is
	 * true for any non-empty value.
	 */
	public boolean isExistExp() {
		if ( Pager.DOC_MAP.containsKey( this.expDoc ) )
			return true;
		else
			return false;
	}

	/* ********************
	 * 默认导出记录数为1000行 
	 * ******************** 
	 */
	private int expMaxRowCount = 1000;

	public int getExpMaxRowCount() {
		return expMaxRowCount;
	}

	public void setExpMaxRowCount( int expMaxRowCount ) {
		this.expMaxRowCount = expMaxRowCount;
	}

	/* ********************
	 * 排序列名
	 * ******************** 
	 */
	private String sortCol = "";

	public String getSortCol() {
		return sortCol;
	}

	public void setSortCol( String sortCol ) {
		this.sortCol = sortCol;
	}

	/* ********************
	 * 排序规则 
	 * ******************** 
	 */
	private String sortVal = "";

	public String getSortVal() {
		return sortVal;
	}

	public void setSortVal( String sortVal ) {
		this.sortVal = sortVal;
	}

	/* ********************
	 * 是否排序
	 * ******************** 
	 */
	private String isSort = "false";

	public String getIsSort() {
		return isSort;
	}

	public void setIsSort( String isSort ) {
		this.isSort = isSort;
	}

	/* ********************
	 * 隐藏列名,逗号隔开 
	 * ******************** 
	 */
	private String hidCols = "";

	public String getHidCols() {
		return hidCols;
	}

	/**
	 * The hidden list is cleared first, even when the new value is null or blank.
	 */
	public void setHidCols( String hidCols ) {
		this.listHideCols.clear();
		this.hidCols = hidCols;
		// Names are trimmed and lowercased so that the lowercased lookups in isHideCol and
		// setTableHeadCol find them.
		if ( this.hidCols != null && this.hidCols.trim().length() > 0 ) {
			String[] hidarrcos = this.hidCols.split( "[,]" );
			for ( int i = 0; i < hidarrcos.length; ++i )
				this.listHideCols.add( hidarrcos[i].trim().toLowerCase() );
		}
	}

	/* ********************
	 * 验证SQL
	 * ******************** 
	 */
	private String checkSqlKey = "";

	public String getCheckSqlKey() {
		return checkSqlKey;
	}

	public void setCheckSqlKey( String checkSqlKey ) {
		this.checkSqlKey = checkSqlKey;
	}

	/* ********************
	 * check列对应的值  combobox用的值
	 * ******************** 
	 */
	private List<Object> chkColVals = new ArrayList<Object>();

	public List<Object> getChkColVals() {
		return chkColVals;
	}

	public void setChkColVals( List<Object> chkColVals ) {
		this.chkColVals = chkColVals;
	}

	/* ********************
	 * SQL动态参数
	 * ******************** 
	 */
	private String dynamicParam = "";

	public String getDynamicParam() {
		return dynamicParam;
	}

	public void setDynamicParam( String dynamicParam ) {
		this.dynamicParam = dynamicParam;
	}

	/* ********************
	 * 行按钮
	 * ******************** 
	 */
	private String actionCol = "";

	public String getActionCol() {
		return actionCol;
	}

	/**
	 * actionCol must not be null, because length() is called on it.
	 */
	public void setActionCol( String actionCol ) {
		this.actionCol = actionCol;

		this.actionCols.clear();

		if ( actionCol.length() > 0 ) {
			String[] params = actionCol.split( "[,]" );
			for ( int i = 0; i < params.length; ++i ) {
				// With "edit:editRow,del:delRow", actionCols becomes edit→editRow and then
				// del→delRow, kept in that order by the LinkedHashMap; an entry with no colon is
				// ignored, and any text after a second colon is dropped.
				String[] vals = params[i].split( "[:]" );
				if ( vals.length > 1 )
					this.actionCols.put( vals[0], vals[1] );
			}
		}
	}

	/**
	 * 检查参数
	 * 
	 * @param sqlparam
	 */
	public void setParam( String sqlparam ) {
		// sqlParam must not be null, because length() is called on it; mapParam is emptied first,
		// so each call replaces the earlier parameters.
		this.mapParam.clear();
		if ( sqlparam.length() > 0 ) {
			String[] params = sqlparam.split( "[,]" );
			for ( int i = 0; i < params.length; ++i ) {
				String[] vals = params[i].split( "[:]" );
				if ( vals.length > 1 ) {
					try {
						// Each value is URL-decoded and stored under its lowercased name, so
						// "Login_Name:a%20b" becomes login_name→"a b"; an entry that fails to
						// decode is reported and skipped.
						vals[1] = URLDecoder.decode( vals[1], "UTF-8" );
						this.mapParam.put( vals[0].toLowerCase(), vals[1] );
					} catch ( Exception e ) {
						System.out.print( "中文解码错误" );
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * The name is lowercased before the lookup because every entry in listHideCols is stored in
	 * lowercase.
	 */
	public boolean isHideCol( String colname ) {
		if ( listHideCols.contains( colname.toLowerCase() ) )
			return true;
		else
			return false;
	}

	public boolean isExport() {
		if ( this.getExpDoc() != null && !"".equals( this.getExpDoc() ) ) {
			return true;
		} else
			return false;
	}

	public boolean isExistActionCol() {
		if ( this.getActionCol() != null && !"".equals( this.getActionCol() ) ) {
			return true;
		} else
			return false;
	}

	/* ********************
	 * 显示列数据长度 
	 * ******************** 
	 */
	private String maxLength = "30";

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength( String maxLength ) {
		this.maxLength = maxLength;
	}

	/* ********************
	 * 导出word、excel\pdf等列名
	 * ******************** 
	 */
	public List<String> listCustomerCol = new ArrayList<String>();

	public List<String> getListCustomerCol() {
		return listCustomerCol;
	}

	public void setListCustomerCol( List<String> listCustomerCol ) {
		this.listCustomerCol = listCustomerCol;
	}

	/* ********************
	 * 导出word、excel\pdf等列名对应的显示名
	 * ******************** 
	 */
	public List<String> listCustomerColNames = new ArrayList<String>();

	public List<String> getListCustomerColNames() {
		return listCustomerColNames;
	}

	public void setListCustomerColNames( List<String> listCustomerColNames ) {
		this.listCustomerColNames = listCustomerColNames;
	}

	/* ********************
	 * 隐藏的列名、隐藏的值对象
	 * ******************** 
	 */
	public List<String> listHideCols = new ArrayList<String>();

	public List<String> getListHideCols() {
		return listHideCols;
	}

	public void setListHideCols( List<String> listHideCols ) {
		this.listHideCols = listHideCols;
	}

    /* ********************
	* 按钮列
	* ******************** 
	*/
	public LinkedHashMap<String, String> actionCols = new LinkedHashMap<String, String>();


	public Map<String, Object> mapParam = new HashMap<String, Object>();

	/* ********************
	 * SCOPE
	 * ******************** 
	 */
	private String sqlScope ="";
	public String getSqlScope() {
		return sqlScope;
	}

	public void setSqlScope( String sqlScope ) {
		this.sqlScope = sqlScope;
	}
	
	/* ********************
	 * SQL
	 * ******************** 
	 */
	private String exeSql;
	public String getExeSql() {
		return exeSql;
	}
	public void setExeSql( String exeSql ) {
		this.exeSql = exeSql;
	}
	
	/*
	 *根据列名判断此列值显示排序 
	 */
	public boolean isReqSortCol(String col){
		
		
		// A null or empty column name is never sortable, even when reqSortCols is "all".
		if(col==null||col.length()==0){
			return false;
		}else{
			//all情况
			if("all".equalsIgnoreCase(getReqSortCols())){
				// "all" matches regardless of case and makes every non-empty column sortable.
				return true;
			}
			// With reqSortCols "name,age", col "AGE" matches because the comparison ignores case;
			// the entries are not trimmed, so "name, age" would not match "age".
			String[] arrcols = getReqSortCols().split("[,]");
			for(int i=0;i<arrcols.length;i++){
				if(col.equalsIgnoreCase(arrcols[i])){
					return true;
				}
			}
			return false;
		}
	}
	/*
	 * 请求排序列名
	 */
		private String reqSortCols = "";

		public String getReqSortCols() {
			return reqSortCols;
		}

		public void setReqSortCols( String reqSortCols ) {
			this.reqSortCols = reqSortCols;
		}

	/**
	 * The default is a zero-length array, so code that reads the parameter values gets an empty
	 * array rather than null before the setter is called.
	 */
	private Object[] paramObj = new String[0];	// 保存参数值

	/**
	 * Standalone check of the #…# pattern against a sample query.
	 */
	public static void main( String[] args ) {
		
		String str = "select USER_PKID, LOGIN_NAME, USER_CLNAME, USER_FLNAME, SEX,"
				+ " FALG_LOGIN  from bi_sys_userinfo t where #user_pkid=:user_pkid#"
				+ " and #login_name like '%:LOGIN_NAME%'# ";
		// The reluctant .*? stops at the nearest closing #, so each #…# pair is matched separately
		// rather than as one run from the first # to the last.
		String regx1= "#.*?#";
		Pattern p = Pattern.compile(regx1);
		Matcher macher =p.matcher( str.toLowerCase() );
		// On the lowercased sample this prints "#user_pkid=:user_pkid#" and then "#login_name like
		// '%:login_name%'#".
		while ( macher.find() ) {
			System.out.println( macher.group() );
		}
	}

}
