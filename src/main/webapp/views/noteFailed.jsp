<%@ include file="/jsp/ctx.jspf" %>
<%-- The notes example: the operation failed (its transaction was rolled back) or op is unknown. --%>
<html><head><title>Notes</title></head><body>
<p>Not done: <%= esc(request.getParameter("op")) %></p>
</body></html>
