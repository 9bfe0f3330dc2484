/*
 * Tests ParamServlet's actions against the "oracle" pool. Before each test both tables are emptied
 * and params a, b and c are inserted. Each post builds a mock POST request from name/value pairs,
 * calls doPost and returns the status. Results are read back as the string form of a one-column
 * query.
 */
package com.core.tag.action;

import static org.junit.Assert.assertEquals;

import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.MyConnPool;

import java.sql.Connection;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ParamServletTest {
	/**
	 * Opened per test in the setup and used for seeding and for reading results.
	 */
	private Connection con;

	@Before
	public void params() throws Exception {
		con = MyConnPool.getInstance().getConnection("oracle");
		DBUtil.execute(con, "delete from res_params_mapping");
		DBUtil.execute(con, "delete from res_params");
		for (String pkid : new String[] { "a", "b", "c" }) {
			DBUtil.execute(con, "insert into res_params (PKID, TID) values (?, ?)", pkid, pkid);
		}
	}

	/**
	 * Arguments alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private int post(String... nameValues) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/param");
		for (int i = 0; i < nameValues.length; i += 2) {
			request.addParameter(nameValues[i], nameValues[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ParamServlet().doPost(request, response);
		return response.getStatus();
	}

	private String rows(String sql) throws Exception {
		// String.valueOf of the list gives text such as "[a, c]".
		return String.valueOf(DBUtil.queryOneColList(con, sql));
	}

	@Test
	public void addStoresTheRequestFields() throws Exception {
		// Parameter names are passed in mixed case, such as TNAME and tdisFormat. The assertion
		// expects each value in its column.
		post("actionType", "add", "tid", "day", "TNAME", "d", "tdescription", "日期", "tdistype", "time_text",
				"tdisFormat", "yyyy-MM-dd", "tendValInitRule", "2");
		assertEquals("[day|d|日期|time_text|yyyy-MM-dd|2]", rows("select TID||'|'||TNAME||'|'||TDESCRIPTION||'|'||TDISTYPE||'|'||TDIS_FORMAT||'|'||TEND_VAL_INIT_RULE from res_params where tid='day'"));
	}

	@Test
	public void failuresAnswerAnErrorAndCloseTheirConnection() throws Exception {
		String sessions = "select count(*) from information_schema.sessions";
		Object open = DBUtil.queryObject(con, sessions, null);
		// A 70-character id of zeros, which the test expects the insert to reject.
		String tooLong = String.format("%070d", 0);
		assertEquals(500, post("actionType", "add", "tid", tooLong, "tdistype", "text"));
		assertEquals(500, post("actionType", "addmapping", "pkids", "a", "resid", tooLong));
		// This addmapping carries no pkids and is also expected to answer 500.
		assertEquals(500, post("actionType", "addmapping", "resid", "r"));
		// An unchanged session count shows that each failing post closed the connection it opened.
		assertEquals(open, DBUtil.queryObject(con, sessions, null));
		// The failures stored nothing: still 3 params and 0 mappings.
		assertEquals("[3, 0]", rows("select count(*) from res_params union all select count(*) from res_params_mapping"));
	}

	@Test
	public void addmappingAppendsInTheGivenOrder() throws Exception {
		post("actionType", "addmapping", "pkids", "c,a", "resid", "r");
		post("actionType", "addmapping", "pkids", "b", "resid", "r");
		// Sort numbers continue across calls: c1 and a2 from the first call, then b3.
		assertEquals("[c1, a2, b3]", rows("select param_id||sort_num from res_params_mapping where res_id='r' order by sort_num"));
	}

	@Test
	public void delmappingparamRemovesOneMapping() throws Exception {
		post("actionType", "addmapping", "pkids", "a,b", "resid", "r");
		post("actionType", "delmappingparam", "paramid", "a", "resid", "r");
		// Only the (r, a) mapping is removed, and b stays.
		assertEquals("[b]", rows("select param_id from res_params_mapping"));
	}

	@Test
	public void delparamKeepsAParamThatAResourceUses() throws Exception {
		post("actionType", "addmapping", "pkids", "a", "resid", "r");
		// a is still mapped to r, so deleting it leaves it in place. b has no mapping and is
		// removed, and c is untouched.
		post("actionType", "delparam", "pkid", "a");
		post("actionType", "delparam", "pkid", "b");
		assertEquals("[a, c]", rows("select pkid from res_params order by pkid"));
	}
}
