package com.aldarex.gene.datatype;

import java.util.Locale;

/**
 * 本接口定义了每一个数据类型的行为
 */
public interface DataType {
	/**
	 * 描述：将一个字符串转成此数据类型
	 * @param strValue String 源字符串
	 * @param locale Locale
	 * @return Object
	 */
	public Object convertFromString(String strValue, Locale locale)throws InvalidDataException;

	/**
	 * 描述：将值转换成字符串
	 * @param value Object
	 * @param locale Locale
	 * @return String
	 */
	public String getStringValue(Object value, Locale locale);

	/**
	 * 描述：
	 * @param value String
	 * @return boolean
	 */
	public boolean validateStringValue(String value)throws InvalidDataException;

	/**
	 * 描述：
	 * @param value String
	 * @param locale Locale
	 * @return boolean
	 */
	public boolean validateStringValue(String value, Locale locale)throws InvalidDataException;

	/**
	 * 描述：返回format错误的提示信息
	 * @return String
	 */
	public String getFormatErrorMsg();

	/**
	 * 描述：返回范围错误的提示信息
	 * @return String
	 */
	public String getRangeErrorMsg();
	
	/**
	 * 返回Java的打包类的类型名称
	 * @return String
	 */
	public String getJavaTypeName();
}
