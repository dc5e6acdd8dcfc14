package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.util.GENEUtils;

/**
 *  对应于一个AdvertInfo的Element，它的属性有：
 * ***************************
 *  Element:
 *      AdvertInfo
 * 
 *  Attributes:
 *      href    -- 该AdvertInfo对应的url
 *      webContext  -- 一个Advert的附加串，如：<AdvertInfo href="someadvertaction" webContext="modelName=abc">
 *      appendParam -- 指定对应AdvertInfo的处理中，它的元素append到url中
 *                     如：<AdvertInfo href="action?a=1&b=2" appendParam="c">这个就是将元素c的值
 *                     append到url后，缺省时以a, b作为参数名，c的元素值作为参数值，这样就得到了
 *                     http://host/actions/a=1&b=2&c=value.
 * 
 * 
 */
public class AdvertInfo
{
	/**
	 * URL串；
	 */
	String webContext;
	
	/**
	 * 对应的URL, eg. "PlaceHolder.do";
	 */
	String href;
	
	/**
	 * 要附加的参数名, eg.SomeObject;
	 */
	String appendParam;
	
	/**
	 *<TaskInfo name="someName" action="someAction">
	 */
	private TaskInfo parent;	
	
	/**
	 * Returns the href.
	 * @return String
	 */
	public String getHref()
	{
		return href;
	}


	/**
	 * Sets the href.
	 * @param href The href to set
	 */
	public void setHref(String href)
	{
		this.href = href;
	}


	/**
	 * Returns the appendParam.
	 * @return String
	 */
	public String getAppendParam()
	{
		return appendParam;
	}


	/**
	 * Sets the appendParam.
	 * @param appendParam The appendParam to set
	 */
	public void setAppendParam(String appendParam)
	{
		this.appendParam = appendParam;
	}
	
	
	/**
	 * href is the only field checked; webContext and appendParam may stay null, and toString then
	 * leaves them out.
	 */
	public void initialize() throws GENEException 
	{
		GENEUtils.checkParamNull(this, "href", href);
	}
	
	/**
	 * Returns the webContext.
	 * @return String
	 */
	public String getWebContext()
	{
		return webContext;
	}

	/**
	 * Sets the webContext.
	 * @param webContext The webContext to set
	 */
	public void setWebContext(String webContext)
	{
		this.webContext = webContext;
	}
	/**
	 * Returns the parent.
	 * @return TaskInfo
	 */
	public TaskInfo getParent()
	{
		return parent;
	}

	/**
	 * Sets the parent.
	 * @param parent The parent to set
	 */
	public void setParent(TaskInfo parent)
	{
		this.parent = parent;
	}
	/**
	 * Without a parent, the description falls back to the element form from toString, e.g.
	 * <AdvertInfo href="x" />.
	 */
	public String getBeanDesc()
	{
	    if (parent != null)
	        return parent.getFullName() + "->AdvertInfo";
	    else
	        return this.toString();
	}
	public String getEmpCategory()
	{
		return GENEConstance.GENE_MVC;
	}
	
	/**
	 * Each element starts on a new line indented by tab tab characters, so toString(2) begins
	 * "\n\t\t<AdvertInfo". A null href prints as href="null".
	 */
	public String toString(int tab)
	{
		StringBuffer tabs = new StringBuffer("\n");
		
		for (int i=0;i<tab;i++)
			tabs.append("\t");
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(tabs).append("<AdvertInfo href=\"" + href + "\"");

		// Optional attributes appear only when set, always in this order: webContext, then
		// appendParam.
		if (webContext != null)
			sb.append(" webContext=\"" + webContext + "\"");
		
		if (appendParam != null)
			sb.append(" appendParam=\"" + appendParam + "\"");
			
		sb.append(" />");
		
		return sb.toString();
	}
	
	@Override
	public String toString()
	{
		return toString(0);
	}
}
