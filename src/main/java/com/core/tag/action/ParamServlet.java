/*
 * Handles a single POST or GET that edits the parameter tables. The request field actionType picks
 * one branch: "add" builds and runs an insert into RES_PARAMS, "addmapping" links several params
 * to one res_id, "delparam" deletes a param, and "delmappingparam" unlinks a param from a res_id.
 * Each branch opens its own connection with DBUtil settings taken from PagerDB. No response body
 * is written. A failure only sets status 500, and any actionType not listed above leaves the
 * response untouched.
 */
package com.core.tag.action;

import com.core.tag.page.PagerDB;
import com.core.tag.page.ParamItem;
import com.core.tag.pagedb.DBUtil;
import com.core.tag.util.TableTool;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParamServlet extends HttpServlet {
	
	/**
	 * GET is passed to doPost, so both methods accept the same fields and take the same branches.
	 */
	public void doGet ( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Every exception is caught here, so the caller only sees the HTTP status; a missing field
	 * such as pkids raises NullPointerException, which the last catch turns into 500.
	 */
	public void doPost ( HttpServletRequest request, HttpServletResponse response ) {
		try {
			// The request encoding is set before the first getParameter call because the container
			// applies it only to parameters that have not been read yet.
			request.setCharacterEncoding( "UTF-8" );
			response.setCharacterEncoding( "UTF-8" );
			ParamItem param = new ParamItem();
			
			String actionType = request.getParameter( "actionType" );
			if( "add".equals( actionType ) ){
				// The ParamItem returned by TableTool.setParams replaces the empty item created
				// above.
				param = TableTool.setParams(request,param);
				// Both calls to toInsertSqlStr produce the same PKID, because getPkid creates the
				// key on the first call and then keeps it.
				System.out.println(param.toInsertSqlStr());
				param.insertItem( param.toInsertSqlStr() );
			}else if( "addmapping".equals( actionType ) ){
				// pkids is a comma list of param ids, for example "p1,p2", which gives two mapping
				// rows.
				String[] pkids = request.getParameter( "pkids" ).split( "[,]" );
				String resid = request.getParameter( "resid" );
				PagerDB pd = new PagerDB();
				Connection con = DBUtil.openConnection( pd.getDbUrl(), pd.getDbUser(), pd.getDbPass() );
				PreparedStatement maxPs = con.prepareStatement( "select max(sort_num) from RES_PARAMS_MAPPING where res_id=?" );
				Object num = null;
				try {
					maxPs.setString( 1, resid );
					ResultSet rs = maxPs.executeQuery();
					try {
						if( rs.next() ){
							num = rs.getObject( 1 );
						}
					} finally {
						rs.close();
					}
				} finally {
					maxPs.close();
				}
				// The new rows continue after the highest existing sort_num for this res_id, or
				// start at 1 when there is none; with a max of 4 and pkids "p1,p2", p1 gets 5 and
				// p2 gets 6.
				int maxnum = num==null?1:(Integer.parseInt(num.toString())+1);
				PreparedStatement insPs = con.prepareStatement( "insert into RES_PARAMS_MAPPING(res_id,param_id,SORT_NUM) values(?,?,?)" );
				try {
					// All rows go into one batch, so they are sent together and numbered in the
					// order they appear in pkids.
					for(int i = 0 ; i < pkids.length ; i ++ ){
						insPs.setString( 1, resid );
						insPs.setString( 2, pkids[i] );
						insPs.setInt( 3, maxnum );
						maxnum++;
						insPs.addBatch();
					}
					insPs.executeBatch();
					// The code commits only when auto-commit is off; with auto-commit on,
					// executeBatch has already stored the rows.
					if( !con.getAutoCommit() ){
						con.commit();
					}
				} finally {
					insPs.close();
				}
			}else if( "delparam".equals( actionType ) ){
				String pkid = request.getParameter("pkid");
				PagerDB pd = new PagerDB();
				Connection con = DBUtil.openConnection( pd.getDbUrl(), pd.getDbUser(), pd.getDbPass() );
				// 只能删除不在 mapping 表中的条件
				String delsql = "delete from res_params r where r.pkid=? and r.pkid not in ( select param_id from res_params_mapping )";
				DBUtil.execute(con, delsql, pkid);
			}else if( "delmappingparam".equals( actionType ) ){
				String paramid = request.getParameter("paramid");
				String resid = request.getParameter("resid");
				PagerDB pd = new PagerDB();
				Connection con = DBUtil.openConnection( pd.getDbUrl(), pd.getDbUser(), pd.getDbPass() );
				// Only the single link between this param and this res_id is removed; the
				// RES_PARAMS row itself stays.
				String delsql = "delete from res_params_mapping t where param_id=? and res_id =? ";
				DBUtil.execute(con, delsql, new String[]{paramid,resid});
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// All three catch blocks behave the same: they print the stack trace and reply 500
			// without a body.
			response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		} finally {
			// 每个分支用 DBUtil.openConnection 打开的连接都在这里关闭，出错时也一样
			try {
				DBUtil.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
}
