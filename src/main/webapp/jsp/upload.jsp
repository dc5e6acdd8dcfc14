<%@ include file="ctx.jspf" %>
<%@ page import="com.aldarex.gene.web.multipart.MultipartFile" %>
<html><head><title>Upload</title></head><body>
<% Object file = null; try { file = ((Context) request.getAttribute("context")).getDataValue("file"); } catch (Exception e) { }
	if (file instanceof MultipartFile) { MultipartFile f = (MultipartFile) file; %>
<p>Received <span id="file"><%= esc(f.getOriginalFileName()) %></span>, <span id="size"><%= f.getSize() %></span> bytes:</p>
<pre><%= esc(new String(f.getContent(), "UTF-8")) %></pre>
<% } %>
<p class="errors">Errors: <%= errors(request) %></p>
<p><a href="members.do">Members</a></p>
</body></html>
