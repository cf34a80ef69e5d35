<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%-- 业务后台登录：表单以 GBK 提交，method=shufflemanage 须为查询串的第一个参数 --%>
<html>
<head><title>Shuffle 业务后台</title></head>
<body>
<h3>Shuffle 业务后台登录</h3>
<form method="post" action="<%=request.getContextPath()%>/ShuffleServlet?method=shufflemanage">
<input type="hidden" name="actionType" value="login">
用户：<input type="text" name="userid"><br>
口令：<input type="password" name="password"><br>
<input type="submit" value="登录">
</form>
<% if (request.getAttribute("errormsg") != null) { %><p style="color:red"><%=request.getAttribute("errormsg")%></p><% } %>
</body>
</html>
