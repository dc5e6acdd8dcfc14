<%-- The page of task tkQuery: without a _TSKID parameter the tags take the task id from this file's name. --%><%@ include file="task.jsp" %>
