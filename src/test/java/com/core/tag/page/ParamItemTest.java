/*
 * Inserts two params mapped to resource R, with i1 at sort 2 and i2 at sort 1. getParamsList must
 * return them in sort order with columns mapped to bean fields. The unset start rule is expected
 * to read as 0 and the missing description as "".
 */
package com.core.tag.page;

import static org.junit.Assert.assertEquals;

import com.core.tag.pagedb.DBUtil;
import com.core.tag.pagedb.MyConnPool;

import java.sql.Connection;
import java.util.List;

import org.junit.Test;

public class ParamItemTest {

	@Test
	public void paramsListMapsColumnsInSortOrder() throws Exception {
		Connection con = MyConnPool.getInstance().getConnection("oracle");
		DBUtil.execute(con, "insert into res_params (PKID, TID, TNAME, TDISTYPE, TDIS_FORMAT, TEND_VAL_INIT_RULE) values ('i1', 'day', 'd', 'time_text', 'yyyy-MM-dd', 3)");
		DBUtil.execute(con, "insert into res_params (PKID, TID, TNAME, TDESCRIPTION, TDISTYPE) values ('i2', 'name', 'n', '名称', 'text')");
		// Inserted in reverse order, so the result order can only come from sort_num.
		DBUtil.execute(con, "insert into res_params_mapping values ('R', 'i1', 2)");
		DBUtil.execute(con, "insert into res_params_mapping values ('R', 'i2', 1)");

		List<ParamItem> list = new ParamItem().getParamsList("R", con);

		assertEquals(2, list.size());
		assertEquals("name", list.get(0).getTid());
		assertEquals("i2", list.get(0).getPkid());
		assertEquals("名称", list.get(0).getTdescription());
		assertEquals("day", list.get(1).getTid());
		assertEquals("yyyy-MM-dd", list.get(1).getTdisFormat());
		assertEquals(3, list.get(1).getTendValInitRule());
		assertEquals(0, list.get(1).getTstartValInitRule());
		// i1 has no TDESCRIPTION, and the test expects an empty string, not null.
		assertEquals("", list.get(1).getTdescription());
	}
}
