<%@ include file="ctx.jspf" %>
<html><head><title><%= v(request, "appName") %></title></head><body>
<h1><%= v(request, "appName") %></h1>
<p>User: <span id="user"><%= v(request, "userName") %></span></p>
<table border="1"><tr><th>Name</th><th>Age</th></tr>
<% IndexedCollection members = (IndexedCollection) ((Context) request.getAttribute("context")).getDataElement("members");
	for (int i = 0; i < members.size(); i++) { KeyedCollection m = (KeyedCollection) members.getElementAt(i); %>
<tr><td><%= esc(m.getDataValue("name")) %></td><td><%= esc(m.getDataValue("age")) %></td></tr>
<% } %>
</table>
<p>Registration attempts: <span id="journal"><%= v(request, "journal") %></span></p>
<form method="post" action="register.do">Name <input name="name"/> Age <input name="age"/>
	<label><input type="checkbox" name="next" value="list"/> back to this list</label> <input type="submit" value="Register"/></form>
<form method="post" action="login.do">User <input name="userName"/> <input type="submit" value="Log in"/> <a href="logout.do">Log out</a></form>
<form method="post" action="hello.do">Name <input name="name"/> <input type="submit" value="Hello"/></form>
<form method="post" action="upload.do" enctype="multipart/form-data"><input type="file" name="file"/> <input type="submit" value="Upload"/></form>
<p>More: <a href="viewsPdf.do">PDF report</a> | <a href="viewsChart.do">chart</a> | <a href="viewsCombo.do">combo source</a> |
	<a href="viewsNotes.do?op=list">notes</a> | <a href="tkTree.do">task tree</a> | <a href="tkMenu.do?cmd=task&amp;divId=tkM1">task menu</a> | <a href="tkXml.do">tasks as XML</a></p>
</body></html>
