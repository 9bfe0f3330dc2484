/*
 * Represents one row of RES_PARAMS and carries the code that writes and reads such rows.
 * toInsertSqlStr builds a complete insert statement as text, quoting each string field and
 * appending the two rule numbers as they are, and insertItem runs such a statement on a new
 * connection. getParamsList loads the params linked to a res_id through RES_PARAMS_MAPPING, in
 * sort_num order, and maps each row onto a ParamItem through DBUtil. The primary key is created
 * lazily as a 32-character UUID without dashes.
 */
package com.core.tag.page;

import com.core.tag.pagedb.DBUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class ParamItem {

		private String pkid;
		private String tid;
		
		// A new item gets its key on first read; a loaded or set key is kept.
		public String getPkid(){ if(pkid == null) pkid = UUID.randomUUID().toString().replace("-", ""); return pkid;}
		public void setPkid(String pkid){this.pkid = pkid;}

		private String tname = "";
		public String getTname() {return tname;}
		public String getTid() {return tid;}
		public void setTid(String tid) {this.tid = tid;}
		public void setTname(String tname) {this.tname = tname;}

		private String tdescription = "";
		public String getTdescription() {return tdescription;}
		public void setTdescription(String tdescription) {this.tdescription = tdescription;}

		private String tdistype = "";
		public String getTdistype() {return tdistype;}
		public void setTdistype(String tdistype) {this.tdistype = tdistype;}

		private String tdsVal = "";
		public String getTdsVal() {return tdsVal;}
		public void setTdsVal(String tdsVal) {this.tdsVal = tdsVal;}

		private String tdisFormat = "";
		public String getTdisFormat() {return tdisFormat;}
		public void setTdisFormat(String tdisFormat) {this.tdisFormat = tdisFormat;}

		private String tinitVal = "";
		public String getTinitVal() {return tinitVal;}
		public void setTinitVal(String tinitVal) {this.tinitVal = tinitVal;}

		private String tstartVal = "";
		public String getTstartVal() {return tstartVal;}
		public void setTstartVal(String tstartVal) {this.tstartVal = tstartVal;}

		private String tendVal = "";
		public String getTendVal() {return tendVal;}
		public void setTendVal(String tendVal) {this.tendVal = tendVal;}

		private int tstartValInitRule = 0;
		public int getTstartValInitRule() {return tstartValInitRule;}
		public void setTstartValInitRule(int tstartValInitRule) {this.tstartValInitRule = tstartValInitRule;}
		
		private int tendValInitRule = 0;
		public int getTendValInitRule() {return tendValInitRule;}
		public void setTendValInitRule(int tendValInitRule) {this.tendValInitRule = tendValInitRule;}

		private String addtime;
		public String getAddtime() {return addtime;}
		public void setAddtime(String addtime) {this.addtime = addtime;}
		
		
		
		/**
		 * The string fields are wrapped in single quotes after sqlText doubles their inner quotes.
		 * A null field, such as an unset tid, is concatenated as the text null inside the quotes.
		 * The two int rules are appended without quotes.
		 */
		public String toInsertSqlStr(){
			StringBuilder insertsql = new StringBuilder("insert into RES_PARAMS");
			insertsql.append("(PKID, TID, TNAME, TDESCRIPTION, TDISTYPE, TDIS_FORMAT,")
				.append(" TDS_VAL, TINIT_VAL, TSTART_VAL, TEND_VAL, TSTART_VAL_INIT_RULE, TEND_VAL_INIT_RULE )")
				.append(" values('"+sqlText(getPkid())+"',")
				.append("'"+sqlText(getTid())+"',")
				.append("'"+sqlText(getTname())+"',")
				.append("'"+sqlText(getTdescription())+"',")
				.append("'"+sqlText(getTdistype())+"',")
				.append("'"+sqlText(getTdisFormat())+"',")
				.append("'"+sqlText(getTdsVal())+"',")
				.append("'"+sqlText(getTinitVal())+"',")
				.append("'"+sqlText(getTstartVal())+"',")
				.append("'"+sqlText(getTendVal())+"',")
				.append(getTstartValInitRule()+",")
				.append(getTendValInitRule()+")");
			
			return insertsql.toString();
		}
		
		/**
		 * Doubles each single quote, so O'Brien becomes O''Brien inside the literal; null is
		 * returned as null.
		 */
		private static String sqlText(String value){
			return value == null ? null : value.replace("'", "''");
		}
		
		/**
		 * Opens its own connection and closes it even when the statement fails; any failure is
		 * passed on to the caller.
		 */
		public void insertItem(String addsql) throws SQLException, ClassNotFoundException, IOException{
			PagerDB pd = new PagerDB();
			Connection con = DBUtil.openConnection( pd.getDbUrl(), pd.getDbUser(), pd.getDbPass() );
			try {
				DBUtil.execute(con, addsql);
			} finally {
				con.close();
			}
		}
		
		/**
		 * The connection passed in is closed before the method returns, so the caller must not use
		 * it afterward.
		 */
		public List<ParamItem> getParamsList(String resid,Connection con) throws SQLException{
			List<ParamItem> list = null;
			// 按照顺序sort_num排序
			String sql = " select t.*,p.sort_num from res_params t right join res_params_mapping p on t.pkid=p.param_id "
					+ "where p.res_id=? order by p.sort_num asc ";
			try {
				// Because of the right join, a mapping row whose param_id has no match in
				// res_params still yields an item, with the res_params columns null. If the query
				// fails, the error is printed and the method returns null.
				list = DBUtil.queryListByBeanField(con, sql, ParamItem.class, resid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			con.close();
			return list;
		}
		
		/**
		 * Manual run that loads the params of one fixed res_id and prints the addtime of the first
		 * item.
		 */
		public static void main(String[] args) throws SQLException, ClassNotFoundException, IOException{
			PagerDB pd = new PagerDB();
			Connection con = DBUtil.openConnection( pd.getDbUrl(), pd.getDbUser(), pd.getDbPass() );
			List<ParamItem> list = new ParamItem().getParamsList("1350893696377251217", con);
			System.out.println(list.get(0).getAddtime());
		}
}
