<jsp:forward page="members.do"/>
