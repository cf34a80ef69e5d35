<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>Shuffle 业务后台</title></head>
<body>
<p style="color:red"><%=request.getAttribute("errorInfo")%></p>
<a href="<%=request.getContextPath()%>/shuffle/shufflemanage/ruleVersion.jsp">返回</a>
</body>
</html>
