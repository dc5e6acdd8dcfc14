<%@ include file="ctx.jspf" %>
<html><head><title>Register</title></head><body>
<p class="errors">Errors: <%= errors(request) %></p>
<form method="post" action="register.do">Name <input name="name" value="<%= v(request, "name") %>"/>
	Age <input name="age" value="<%= v(request, "age") %>"/> <input type="submit" value="Register"/></form>
<p><a href="members.do">Members</a></p>
</body></html>
