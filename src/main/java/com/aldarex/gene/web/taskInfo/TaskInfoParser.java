/*
 * Maps task XML element names to the class each element becomes: TaskGroup and TaskModel share one
 * class, as do RelativeTask and relatedTask. Any other name is logged as an error and yields null.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.xml.GeneralComponentParser;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TaskInfoParser extends GeneralComponentParser {
public TaskInfoParser() {
	super();
}
	
public TaskInfoParser(ComponentFactory componentFactory) {
	super(componentFactory);
}
/**
 * Matching is case-sensitive, so "taskinfo" falls through to the error branch.
 */
public String getClassName(Document document, Node node) {
	String nodeName = node.getNodeName();

	if("TaskGroup".equals(nodeName) || "TaskModel".equals(nodeName)){
		return "com.aldarex.gene.web.taskInfo.TaskGroup";
	}else if("TaskInfo".equals(nodeName)){
		return "com.aldarex.gene.web.taskInfo.TaskInfo";
	}else if("RelativeTask".equals(nodeName)){
		return "com.aldarex.gene.web.taskInfo.RelativeTask";
	}else if("relatedTask".equals(nodeName)){
		return "com.aldarex.gene.web.taskInfo.RelativeTask";
	}else if("helpItem".equals(nodeName)){
		return "com.aldarex.gene.web.taskInfo.HelpItem";
	}else if("advert".equals(nodeName)){
		return "com.aldarex.gene.web.taskInfo.AdvertInfo";
	}else{
		GENELog.log(GENEConstance.GENE_CORE, GENELog.ERROR, 0, "Unknow Element named [" + nodeName + "] in parsing TaskInfo!", null);	
		return null;
	}
}
}
