/*
 * Holds a process-wide map from lower-cased SQL key to SQL text, seeded with sample statements and
 * filled further by XMLLoader, and TableTool reads it by key. In these statements, text between #
 * marks is an optional condition that TableTool.changeSqlParam either keeps or replaces with 1=1,
 * and :name marks a bound parameter.
 */
package com.core.tag.util;

import java.util.HashMap;
import java.util.Map;

public class  SystemConstant {
    public static String DEFAULT_DS = "oracle";
    /**
     * Entries added in the static block bypass put, so their keys are written already in lower
     * case to stay reachable through get.
     */
    public static Map<String, String> sysMap = new HashMap<String, String>();
   
    static {
    	sysMap.put("testmysql", "select * from dic_website where #area like '%:area%'# ");
    	sysMap.put("testmysql1", "SELECT DISTINCT AREA  AS 'key',AREA AS 'value' FROM dic_website WHERE AREA IS NOT NULL");
    	sysMap.put("testselect1", "select * from bi_sys_userinfo t  Order by USER_CLNAME ");
    	sysMap.put("testselect2", "select * from bi_sys_resource t ");
    	sysMap.put("testselect3", "select PKID as pid, TID, TNAME, TDESCRIPTION, TDISTYPE ,TDIS_FORMAT ,TDS_VAL, TINIT_VAL  from res_params t");
    	sysMap.put("testselect4", "select PKID as pid, TID, TNAME, TDESCRIPTION, TDISTYPE ,TDIS_FORMAT ,TDS_VAL, TINIT_VAL  from res_params t right join res_params_mapping p on t.pkid=p.param_id " +
    			"where #p.res_id=:res_id# ");
    	sysMap.put("testselect5", "select PKID as pid, TID, TNAME, TDESCRIPTION, TDISTYPE ,TDIS_FORMAT ,TDS_VAL, TINIT_VAL  from res_params t where t.pkid not in (select m.param_id  from res_params_mapping m where m.res_id=:resid )");
    	sysMap.put("querymenutree", "select * from bi_sys_resource b where b.res_rootid in(select t.res_id from bi_sys_resource t where t.res_parentid='0' and t.res_showtype='RES') order by res_sort");
    	sysMap.put("select_all_orgs", "select * from bi_sys_resource b where b.res_rootid in(select t.res_id from bi_sys_resource t where t.res_parentid='0' and t.res_showtype='RES') order by res_sort");
    	sysMap.put("del_param_by_pkid", "delete from res_params r where r.pkid=:pkid and r.pkid not in ( select param_id from res_params_mapping )");
    
    }
    
    /**
     * Keys are lower-cased on both put and get, so lookup ignores case. A later put with the same
     * key replaces the SQL, and a null key throws NullPointerException.
     */
    public static void put(String key,String value){
    	sysMap.put(key.toLowerCase(), value);
    }
    
    public static String get(String key){
    	return sysMap.get(key.toLowerCase());
    }
}
