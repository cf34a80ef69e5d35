<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*,com.obmerex.shuffleserver.db.DbControl" %>
<%-- 全局变量 sf_var：每行一个表单，提交 saveVar（值与说明以 GBK 提交） --%>
<%! /** HTML 转义 */ String h(Object v) { return v == null ? "" : v.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); } %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>全局变量</title></head>
<body>
<a href="<%=ctx%>/shuffle/shufflemanage/indexFrame.jsp">返回</a>
<h3>全局变量</h3>
<%
List list = DbControl.getInstance().queryAllInfos("select * from sf_var order by var_id");
for (int i = 0; i < list.size(); i++) {
	Map row = (Map) list.get(i);
%>
<form method="post" action="<%=ctx%>/ShuffleServlet?method=shufflemanage">
<input type="hidden" name="actionType" value="saveVar">
<input type="hidden" name="varid" value="<%=h(row.get("var_id"))%>">
<%=h(row.get("var_id"))%> <%=h(row.get("var_name"))%>
类型：<input type="text" name="vartype" value="<%=h(row.get("var_type"))%>">
值：<input type="text" name="varvalue" value="<%=h(row.get("var_value"))%>">
说明：<input type="text" name="vardesc" value="<%=h(row.get("var_desc"))%>">
<input type="submit" value="保存">
</form>
<% } %>
</body>
</html>
