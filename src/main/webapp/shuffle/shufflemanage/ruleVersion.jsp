<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*,com.obmerex.shuffleserver.db.DbControl" %>
<%-- 规则集与版本：检出、检入、版本发布、决策表导出到Excel --%>
<%! /** HTML 转义 */ String h(Object v) { return v == null ? "" : v.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); } %>
<% String ctx = request.getContextPath(); String action = ctx + "/ShuffleServlet?method=shufflemanage"; %>
<html>
<head><title>规则集版本</title></head>
<body>
<a href="<%=ctx%>/shuffle/shufflemanage/indexFrame.jsp">返回</a>
<h3>规则集</h3>
<%
List list = DbControl.getInstance().queryAllInfos("select * from sf_ruleSetInfo order by name");
for (int i = 0; i < list.size(); i++) {
	Map row = (Map) list.get(i);
	String name = h(row.get("name"));
%>
<p><%=name%> <%=h(row.get("cnname"))%> 检出：<%=h(row.get("checkout"))%></p>
<form method="post" action="<%=action%>">
<input type="hidden" name="actionType" value="checkOut"><input type="hidden" name="ruleSetId" value="<%=name%>">
<input type="submit" value="检出">
</form>
<form method="post" action="<%=action%>">
<input type="hidden" name="actionType" value="checkIn"><input type="hidden" name="name" value="<%=name%>">
版本号：<input type="text" name="version"> 版本说明：<input type="text" name="versionDesc">
<input type="submit" value="检入">
</form>
<form method="post" action="<%=action%>">
<input type="hidden" name="actionType" value="exportRuleTable2Excel"><input type="hidden" name="ruleSetId" value="<%=name%>">
决策表规则ID：<input type="text" name="ruleId">
<input type="submit" value="导出到Excel">
</form>
<% } %>
<h3>版本</h3>
<%
list = DbControl.getInstance().queryAllInfos("select * from sf_ruleSetVersion order by name,version");
for (int i = 0; i < list.size(); i++) {
	Map row = (Map) list.get(i);
%>
<form method="post" action="<%=action%>">
<input type="hidden" name="actionType" value="rulePublish"><input type="hidden" name="ruleSetId" value="<%=h(row.get("name"))%>">
<input type="hidden" name="version" value="<%=h(row.get("version"))%>">
<%=h(row.get("name"))%> <%=h(row.get("version"))%> <%=h(row.get("versiondesc"))%> <%=h(row.get("pubinfo"))%>
<input type="submit" value="发布">
</form>
<% } %>
</body>
</html>
