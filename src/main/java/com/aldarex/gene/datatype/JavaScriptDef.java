package com.aldarex.gene.datatype;

/**
 * Client-side script text of a data type definition (validateJS, convertorJS, inputJS).
 */
public class JavaScriptDef {

	private String script;

	/**
	 * @param script the script text, set by DataTypeParser from the script child
	 */
	public void setScript(String script) {
		this.script = script;
	}
}
