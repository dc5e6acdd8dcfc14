<%@ include file="ctx.jspf" %>
<html><head><title>User</title></head><body>
<p>User: <span id="user"><%= v(request, "userName") %></span></p>
<p class="errors">Errors: <%= errors(request) %></p>
<p><a href="members.do">Members</a></p>
</body></html>
