<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>Shuffle 业务后台</title></head>
<body>
<p>欢迎，<%=session.getAttribute("userid")%></p>
<ul>
<li><a href="<%=ctx%>/shuffle/shufflemanage/constantList.jsp">全局常量</a></li>
<li><a href="<%=ctx%>/shuffle/shufflemanage/varList.jsp">全局变量</a></li>
<li><a href="<%=ctx%>/shuffle/shufflemanage/ruleVersion.jsp">规则集版本：检出、检入、发布、导出决策表</a></li>
<li><a href="<%=ctx%>/ShuffleServlet?method=shufflemanage&actionType=ftp">FTP上传</a></li>
<li><a href="<%=ctx%>/ShuffleServlet?method=shufflemanage&actionType=logoff">签退</a></li>
</ul>
</body>
</html>
