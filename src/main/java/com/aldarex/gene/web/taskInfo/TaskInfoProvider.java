/*
 * Contract used by TaskInfoController: initializeFrom with the root path, then lookups of child
 * tasks by colon-joined group path, of single tasks, related tasks and help items, per context and
 * user.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.Context;

import java.util.List;

public interface TaskInfoProvider {
	void initializeFrom(String configPath) throws Exception;
	
	List getTaskInfos(Context context, String userId, String pNodeIdPath);
	
	TaskInfo getTaskInfo(Context context, String userId, String taskId);
	
	List getRelativeTasks(Context context, String userId, String taskInfoId);

	List getHelpItems(Context context, String userId, String taskInfoId);
}
