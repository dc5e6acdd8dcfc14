<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.aldarex.gene.web.taskInfo.TaskTreeNode" %>
<%-- The taskView of TaskInfoController: the task tree (TASK_TREE) as nested lists, then the link up (_PrevNode). --%>
<%!
	/** Writes the children of node: a link where the child has one, else its label with its own children. */
	private void writeNodes(JspWriter out, TaskTreeNode node) throws java.io.IOException {
		List childs = node.getChilds();
		out.print("<ul>");
		for (int i = 0; i < childs.size(); i++) {
			TaskTreeNode child = (TaskTreeNode) childs.get(i);
			out.print("<li>");
			out.print(child.getHref() == null ? child.getLabel() : "<a href=\"" + child.getHref() + "\">" + child.getLabel() + "</a>");
			if (child.getChilds().size() > 0) writeNodes(out, child);
			out.print("</li>");
		}
		out.print("</ul>");
	}
%>
<html><body>
<% writeNodes(out, (TaskTreeNode) request.getAttribute("TASK_TREE"));
	TaskTreeNode prev = (TaskTreeNode) request.getAttribute("_PrevNode");
	if (prev != null) { %><a href="<%= prev.getHref() %>"><%= prev.getLabel() %></a><% } %>
</body></html>
