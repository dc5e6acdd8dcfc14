<%@ include file="ctx.jspf" %>
<html><head><title>Registered</title></head><body>
<p>Registered <span id="name"><%= v(request, "name") %></span>, age <span id="age"><%= v(request, "age") %></span>.</p>
<p><a href="members.do">Members</a></p>
</body></html>
