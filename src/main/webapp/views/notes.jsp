<%@ include file="/jsp/ctx.jspf" %><%@ page import="java.util.List,java.util.Map" %>
<%-- The notes example (actions viewsNotes, viewsNote, viewsAddNote): IBatisWebOperation puts its result in the request. --%>
<html><head><title>Notes</title></head><body>
<% if (request.getAttribute("noteId") != null) { %><p>Added note <span id="noteId"><%= esc(request.getAttribute("noteId")) %></span></p><% } %>
<% if (request.getAttribute("noteText") != null) { %><p>Note: <span id="noteText"><%= esc(request.getAttribute("noteText")) %></span></p><% } %>
<ul>
<% List notes = (List) request.getAttribute("notes");
for (int i = 0; notes != null && i < notes.size(); i++) { Map note = (Map) notes.get(i); %>
	<li><%= note.get("id") %>: <%= esc(note.get("text")) %></li>
<% } %>
</ul>
</body></html>
