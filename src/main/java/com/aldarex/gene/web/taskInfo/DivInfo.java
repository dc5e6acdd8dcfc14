package com.aldarex.gene.web.taskInfo;

/**
 * 
 * 关于生成导航菜单时，div的设置信息;
 * 
 * <TaskMenu>
 * 		<Divs>
 * 			<Div divId="menuLevel1" direction="h" activeClass="active" normalClass="normal" 
 * 				 delimStr=" | " appendStr=" +一组选择">
 * 				 
 * 				 <Div divId="menuLevel2" direction="v" ......>
 * 					<Div divId="menuLevel3" direction="h" ......>
 * 					</Div>
 * 				 </Div>
 * 			</Div>
 * 		</Divs>
 * 		....
 * </TaskMenu>
 * 
 *  其中：
 *  	divId 	- 该Div的ID, run-time生成的Div必须用相同的ID
 *  	
 *  	direction  - "vertical" or "v", 表示该Div下的子项目以垂直方向排列(但实现上是用<ul>)
 *  					"horizontal" 或 "h", 水平排列
 *  					缺省是v 
 *  	activeClass -一旦用户选择该项后，该项的样式
 *  	normalClass - 未被选中的样式        
 *  					建议JAVASCRIPT采用如下的方式，这样就可通过改变标签的样式名来实现
 *  					改变样式的目的：
 *  					document.getElementById('someLink').className = 'active';
 *  				activeClass & normalClass是用于标签的className
 * 				
 *  				css中必须建立如下的css标签：
 *  					a.active {....}
 *  					a.normal {.....}
 *  				它们用于标识一个<a>标签的两种风格；
 *  	delimStr - delimiter string, 该Div下的项目的delimiter；				
 * 				缺省时，none;
 * 			 	建议采用"<b> | </b>"
 * 	   	appendStr - 当子项目产生完毕，append的附加串串；	
 * 					这个是附加一些可能有关的附加物，如：一个 > 2级 的动态链接
 * 					通过appendStr的指定，可简化很多操作；		
 *  					
 │   menuLevel1
┌─────────────┐
│ First | menuLevel2                      Second │
└─────────────┘┌────────────────┐
                │ menuLevel3 menuLevel3│
                └────────────────┘
 * 对应的DIV定义：					
 *    <Div divId="menuLevel1" direction="h" activeClass="act" normalClass="nor">
 *    	<Div divId="menuLevel2">
 *      	<Div divId="ML2a" direction="v" normalClass="nor"
 *      			activeClass="actLnk logo" / >
 * 			  <Div divId="ML2b" direction="vertical" / >
 * 
 *      </Div>
 * 	  </Div>
 *  </Div>
 *    
 * 
 * HINT: 可提供另外一种描述方式：
 * 
 *  	<Element divId="menuLevel1" direction="vertical">
 * 			<Element divId="menuLevel2" direction="horizontal">
 * 				<Element divId="menuLevel3" />
 * 			</Element>
 * 		</Element>
 * 
 */
public class DivInfo 
{
	/**
	 * 对应的DIV ID号;
	 */
	public String divId;
	
	/**
	 * 该DIV下子项目的排列方向; 1 表示以<ul>列表形式排列
	 */
	public int direction;

	/**
	 * <a>标签对应的活动类, 在上面有介绍
	 */
	public String activeClass;

	/**
	 * <a>标签对应的普通类,在上面有介绍
	 */
	public String normalClass;

	/**
	 * 在该Div下的项目之间的分隔符
	 */
	public String delimStr;

	/**
	 * 该Div下的子项目生成完毕后附加的串
	 */
	public String appendStr;
	
	/** 下一个DIV */
	public DivInfo nextDiv = null;
	/** 上一个DIV */
	public DivInfo lastDiv = null;
	
	/**
	 * The menu maker writes activeClass into the class attribute of the first item of a level and
	 * passes it to changeMe. A null value becomes the text null in the generated markup.
	 */
	public String getActiveClass() {
		return activeClass;
	}
	public void setActiveClass(String activeClass) {
		this.activeClass = activeClass;
	}
	/**
	 * direction is an int here, not the "v"/"h" text of the configuration. The menu maker emits
	 * <ul>/<li> only when it equals 1; any other value leaves the items inline.
	 */
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	/**
	 * divId becomes the id of the generated DIV. The last DivInfo added to the menu maker is the
	 * content area that clicks update.
	 */
	public String getDivId() {
		return divId;
	}
	public void setDivId(String divId) {
		this.divId = divId;
	}
	/**
	 * normalClass applies to every item after the first. When it is null, those items get no class
	 * attribute.
	 */
	public String getNormalClass() {
		return normalClass;
	}
	public void setNormalClass(String normalClass) {
		this.normalClass = normalClass;
	}
	/**
	 * appendStr is written once per level, after the closing </ul> when the list form is used.
	 */
	public String getAppendStr() {
		return appendStr;
	}
	public void setAppendStr(String appendStr) {
		this.appendStr = appendStr;
	}
	/**
	 * delimStr follows every item, the last one included, and sits inside the <li> in list form.
	 */
	public String getDelimStr() {
		return delimStr;
	}
	public void setDelimStr(String delimStr) {
		this.delimStr = delimStr;
	}
}
