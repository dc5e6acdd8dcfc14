<%@ page contentType="text/vnd.wap.wml; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tld/gene-task.tld" prefix="task" %><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://www.wapforum.org/DTD/wml_1.1.xml">
<%-- A task page of the WML menu (tkWml.do): its related tasks and the link back to its group's menu. --%>
<wml><card><p>
<task:relativeTask/>
<task:previousTask/>
</p></card></wml>
