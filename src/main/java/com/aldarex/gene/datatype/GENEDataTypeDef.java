package com.aldarex.gene.datatype;

/**
 * 数据类型元数据定义
 * 
 */

public class GENEDataTypeDef {
	/**
	 * Plain holder with no checks: any value, including null, is accepted, and nothing here
	 * verifies that implClass names a GENEDataType subclass.
	 */
	private String id;
	private String name;
	private String implClass;
	/**
	 * The three scripts are set independently; each getter returns null until its setter has been
	 * called.
	 */
	private JavaScriptDef validateScript;
	private JavaScriptDef inputScript;
	private JavaScriptDef convertorScript;
	
	/**
	 * 设置校验脚本
	 * @param scriptDef 校验脚本
	 */

	public void setValidateJS(JavaScriptDef scriptDef){
		validateScript=scriptDef;
		
	}
	
	/**
	 * 设置转换脚本
	 * @param scriptDef 转换脚本
	 */
	public void setConvertorJS(JavaScriptDef scriptDef){
		convertorScript=scriptDef;
	}
	
	/**
	 * 设置输入脚本
	 * @param scriptDef 输入脚本
	 */
	public void setInputJS(JavaScriptDef scriptDef){
		inputScript=scriptDef;
	}
	
	/**
	 * 返回校验脚本
	 * @return 校验脚本
	 */
	public JavaScriptDef getValidateJS(){
		return validateScript;
	}
	
	/**
	 * 返回转换脚本
	 * @return 转换脚本
	 */
	public JavaScriptDef getConvertorJS(){
		return convertorScript;
	}
	
	/**
	 * 返回输入脚本
	 * @return 输入脚本
	 */
	public JavaScriptDef getInputJS(){
		return inputScript;
	}
	
	/**
	 * 设置数据类型名称
	 * @param value 数据类型名称
	 */
	public void setName(String value) {
		name = value;
	}
	
	/**
	 * 返回数据类型名称
	 * @return 数据类型名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 设置数据类型ID
	 * @param value ID
	 */
	public void setId(String value) {
		id = value;
	}
	
	/**
	 * 返回数据类型ID
	 * @return ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the implClass
	 */
	public String getImplClass() {
		return implClass;
	}

	/**
	 * @param implClass the implClass to set
	 */
	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}
	
	
}
