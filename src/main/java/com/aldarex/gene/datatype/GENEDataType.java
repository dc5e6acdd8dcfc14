package com.aldarex.gene.datatype;

import java.util.Locale;

/**
 * 数据类型基类.
 * 
 */

public abstract class GENEDataType implements DataType{
	/**
	 * Metadata for this type; the base class only stores it, and none of the conversion methods in
	 * this package read it.
	 */
	protected GENEDataTypeDef dataTypeDef;
	protected String id;
	protected String name;
	/**
	 * When true, IntegerType and LongType return the converted number as a String from
	 * convertFromString and expect a String back in getStringValue, so the flag must not change
	 * between the two calls.
	 */
	protected boolean keepStringValue = false;
	/**
	 * Both messages are only stored and returned here; the validators in this package build their
	 * own exception text.
	 */
	private String formatErrorMsg;
	private String rangeErrorMsg;

	/**
	 * 获得数据类型元数据定义
	 * 
	 * @return 数据类型元数据定义
	 */
	public GENEDataTypeDef getDataTypeDef() {
		return this.dataTypeDef;
	}

	/**
	 * 设置数据类型元数据定义
	 * 
	 * @param dataTypeDef
	 *            数据类型元数据定义
	 */
	public void setDataTypeDef(GENEDataTypeDef dataTypeDef) {
		this.dataTypeDef = dataTypeDef;
	}

	/**
	 * 获得当前数据类型Id
	 * 
	 * @return 数据类型Id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置当前数据类型Id
	 * 
	 * @param id
	 *            数据类型ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获得当前数据类型名字
	 * 
	 * @return 当前数据类型名字
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置当前数据类型名字
	 * 
	 * @param name
	 *            当前数据类型名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 该值指示格式化转换后输出的是字符串还是Java对象. 如果keepStringValue属性值为true,
	 * convertFromString()方法将返回转换后对应Java对 象的字符串. 
	 * 
	 * @return keepStringValue
	 */
	public boolean getKeepStringValue() {
		return keepStringValue;
	}

	/**
	 * 设置keepStringValue属性值.
	 * 
	 * @param value
	 *            keepStringValue
	 */
	public void setKeepStringValue(boolean value) {
		this.keepStringValue = value;
	}

	/**
	 * 校验规则的异常输出
	 * 
	 * @return errorMsg
	 */
	public String getFormatErrorMsg() {
		return formatErrorMsg;
	}

	/**
	 * 设置校验规则的异常输出信息
	 * @param formatErrorMsg
	 */
	public void setFormatErrorMsg(String formatErrorMsg) {
		this.formatErrorMsg = formatErrorMsg;
	}

	/**
	 * 范围异常时候输出的信息
	 * @return rangeErrorMsg
	 */
	public String getRangeErrorMsg() {
		return rangeErrorMsg;
	}

	/**
	 * 设置范围异常时候输出的信息
	 * @param rangeErrorMsg
	 */
	public void setRangeErrorMsg(String rangeErrorMsg) {
		this.rangeErrorMsg = rangeErrorMsg;
	}


	/**
	 * 从String值转换成为java对象值.
	 * 
	 * @param strValue
	 *            String
	 * @param locale
	 *            locale
	 * @return 转换对象
	 * @throws InvalidDataException
	 *             异常
	 */
	public abstract Object convertFromString(String strValue, Locale locale)
	throws InvalidDataException;

	/**
	 * 获得java对象的String值.
	 * 
	 * @param value
	 *            Java对象
	 * @param locale
	 *            Locale
	 * @return String
	 */
	public abstract String getStringValue(Object value, Locale locale);

	/**
	 * 校验字符串是否符合格式规则.
	 * 
	 * @param strValue
	 *            String
	 * @return true:合法 flase:非法
	 * @throws InvalidDataException
	 *             异常
	 */
	public abstract boolean validateStringValue(String strValue)
	throws InvalidDataException;

	/**
	 * 校验字符串是否符合格式规则.
	 * 
	 * @param strValue
	 *            String
	 * @param locale
	 *            Locale
	 * @return true:合法 false:非法
	 * @throws InvalidDataException
	 *             异常
	 */
	public abstract boolean validateStringValue(String strValue, Locale locale)
	throws InvalidDataException;

	/**
	 * 获得对应Java数据类型.
	 * 
	 * @return Java数据类型
	 */
	public abstract String getJavaTypeName();
}
