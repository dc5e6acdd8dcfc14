<%@ include file="ctx.jspf" %>
<html><head><title>Error</title></head><body>
<p>Failed for <%= v(request, "name") %>: <span id="error"><%= v(request, "errorMsg") %></span></p>
<p>Exception: <%= esc(request.getAttribute("exception")) %></p>
<p><a href="members.do">Members</a></p>
</body></html>
