<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="t" uri="/WEB-INF/tag.tld" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>查询条件</title>
</head>
<body>
<t:tableParam id="myparams" resId="${param.resId}" tabId="paramTable"/>
<t:table tableName="paramTable" sqlKey="list_params" sqlParam="resid:${param.resId}"
	headCols="pkid:编号,tid:标识,tname:名称,tdescription:描述,tdistype:类型,tinit_val:初始值"
	colPK="pkid" isRowNum="true" selectRowBtn="1" actionCol="edit:编辑,del:删除"
	isSort="true" reqSortCols="all" sortCol="${param.sortCol}" sortVal="${param.sortVal}"
	expDoc="${param.expDoc}" expBtn="xls,doc"
	pageIndex="${empty param.pageIndex ? 1 : param.pageIndex}"
	pageSize="${empty param.pageSize ? 20 : param.pageSize}"/>
</body>
</html>
