<%@ include file="ctx.jspf" %>
<html><head><title>Hello</title></head><body>
<p>Hello, <span id="name"><%= v(request, "name") %></span>!</p>
<p><a href="members.do">Members</a></p>
</body></html>
