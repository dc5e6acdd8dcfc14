/*
 * Loads a task tree from an XML file through ComponentFactory and TaskInfoParser, then answers
 * lookups against its root TaskGroup. setTaskInfoFile and then initializeFrom must run before any
 * query; until a tree is loaded, every query returns null. reloadTaskInfo parses the same file
 * again, but only after initializeFrom has recorded the root path.
 */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个TaskInfoProvider的实现；
 * 
 * 
 */
public class GENETaskInfoProvider implements TaskInfoProvider
{
    /**
     * 根组
     */
    protected TaskGroup taskGroup;

	private String taskInfoFile;
	private String rootPath;


    public TaskInfo getTaskInfo(Context sessionContext, String userId, String taskInfoId)
    {
        if (taskGroup == null) return null;

        // Delegates to the root group's findTaskInfo, so any id anywhere in the tree can be found.
        return taskGroup.findTaskInfo(taskInfoId);
    }

    public List getHelpItems(Context sessionContext, String userId, String taskInfoId)
    {
        if (taskGroup == null) return null;

        TaskInfo taskInfo = getTaskInfo(sessionContext, userId, taskInfoId);

        // There are three outcomes: null before the tree is loaded, the task's own list, or a new
        // empty list when the task is unknown or has no help items.
        if (taskInfo != null && taskInfo.getHelpItems() != null)
        {
            return taskInfo.getHelpItems();
        }

        return new ArrayList();
    }

    /**
     * 得到和TaskInfo相关的TaskInfoList;
     * People who do this task may also do...;
     *
     * @return TaskInfoList
     */
    public List getRelativeTasks(Context sessionContext, String userId, String taskInfoId)
    {
        if (taskGroup == null) return null;

        List relativeTasks = new ArrayList();

        TaskInfo taskInfo = this.getTaskInfo(sessionContext, userId, taskInfoId);
        if (taskInfo == null) return relativeTasks;

        List tasks = taskInfo.getRelativeTasks();
        if (tasks == null || tasks.size() == 0) return relativeTasks;

        for (int i=0;i<tasks.size();i++)
        {
            RelativeTask relativeTask = (RelativeTask) tasks.get(i);
            // Related tasks are resolved by id, in their listed order. Ids that do not resolve are
            // skipped without an error.
            TaskInfo aTaskInfo = this.getTaskInfo(sessionContext, userId, relativeTask.getTaskId());
            if (aTaskInfo != null) relativeTasks.add(aTaskInfo);
        }

        return relativeTasks;
    }

    /**
     * 取得Task列表
     * @param sessionContext
     * @param userId
     * @param taskGroupId 以':'分隔的组ID路径;为空时返回最上层任务列表
     * @return
     */
    public List getTaskInfos(Context sessionContext, String userId, String taskGroupId)
    {
        if (taskGroup == null) return null;

        // A null id returns the root group's direct children.
        if (taskGroupId == null) return taskGroup.getChilds();

        TaskGroup parentGroup = taskGroup;

		// A ':'-separated path is rewritten with '.', so "G1:G2" becomes "G1.G2" before it is
		// looked up through getTaskGroupDirectory.
		if (taskGroupId != null) taskGroupId = taskGroupId.replace(':', '.');

		parentGroup = parentGroup.getTaskGroupDirectory(taskGroupId);

        return parentGroup.getChilds();
    }

    /**
     * Load the TaskInfo Tree;
     * @param fileName
     * @throws Exception
     */
    public void loadTaskInfo(String fileName) throws Exception
    {
        // The factory and the parser are wired to each other before initialization. The root
        // component must be a TaskGroup, and it replaces the current tree.
        ComponentFactory factory = new ComponentFactory();
        TaskInfoParser parser = new TaskInfoParser();
        factory.setComponentParser(parser);
        parser.setComponentFactory(factory);

        factory.initializeComponentFactory("taskInfo", fileName);
        this.taskGroup = (TaskGroup) factory.getRootComponent();
    }


	public void initializeFrom(String rootPath) throws Exception
	{
		// The root path is kept so that reloadTaskInfo can rebuild the same path, rootPath + "/" +
		// taskInfoFile.
		this.rootPath = rootPath;
		loadTaskInfo(rootPath + "/" + taskInfoFile);
	}

	public String getTaskInfoFile() {
		return taskInfoFile;
	}
	public void setTaskInfoFile(String taskInfoFile) {
		this.taskInfoFile = taskInfoFile;
	}

	public void reloadTaskInfo() throws Exception
	{
	    // Does nothing until initializeFrom has set rootPath.
	    if (rootPath == null) return;
	        
	    loadTaskInfo(rootPath + "/" + taskInfoFile);
	}
}
