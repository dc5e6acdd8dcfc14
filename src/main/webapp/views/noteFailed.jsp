<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- The notes example: the operation failed (its transaction was rolled back) or op is unknown. --%>
<html><head><title>Notes</title></head><body>
<p>Not done: ${param.op}</p>
</body></html>
