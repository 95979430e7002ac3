<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Example tool</title></head>
<body>
<h1>Example tool</h1>
<p>toolId=${toolId}, bandId=${bandId}, clientType=${clientType}</p>
<p><a href="${resourceUrl}/hello.txt">a file of the tool</a></p>
</body>
</html>
