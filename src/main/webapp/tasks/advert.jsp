<%@ page contentType="text/html; charset=UTF-8" %><%-- The advert of a task (tasks.xml, the menus' url update div). --%>
<p>Offers for <%= String.valueOf(request.getParameter("taskId")).replaceAll("[^\\w]", "") %></p>
