<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>Shuffle 业务后台</title></head>
<body>
<p>用户[<%=request.getParameter("userid")%>]已登录，不能重复登录！</p>
<a href="<%=request.getContextPath()%>/shuffle/shufflemanage/login.jsp">返回登录</a>
</body>
</html>
