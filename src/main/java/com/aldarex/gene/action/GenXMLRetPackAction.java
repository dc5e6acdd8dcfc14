/*
 * Builds an XML-style text package from one or more record lists in the context and stores it
 * under responseTextFieldName. The lists are named in xmlDataSetName, separated by "|". Each list
 * becomes an element named after the collection, with one line per record produced by that
 * record's toString, all wrapped in an XMLRetPack root. Any failure returns "-1" and nothing is
 * stored.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEAction;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 生成XML返回包动作
 *
 * 能将多种类型的xml数据转成返回包并填入特定的数据区域中，便于xml返回包的透传
 *
 * 必须参数  xmlDataSetName  xml数据集在context里的名称，多个名称用"|"隔开；
 *          responseTextFieldName  生成的xml返回包字符串在context里的对应字段名
 *
 *
 */
public class GenXMLRetPackAction extends GENEAction {
	String xmlDataSetName = null; //从context里获取要转成xml流的数据名称
    String responseTextFieldName = null; // 设置context中存放格式化好的xml返回包的字段名称

	public String execute(Context context) throws GENEException {
    int i=0, j=0;
    Vector xmlDataSetVec = new Vector(); //用于放置contet里需要进行转成xml字符流的IndexedCollection对象集合
		IndexedCollection xmlICollObj = null; //从context里获取的需要转成xml字符流的IndexedCollection对象
	    KeyedCollection xmlKCollObj = null; //xmlICollObj的第j个元素
    String xmlICollName = null; //xmlDataSetName的名称，一次分解一个以"|"分割的xmlDataSetName名称
    StringBuffer responseBufferString = null; //返回给前台的xml返回包
    StringTokenizer st = null; //用token指向"|"所划出的"xmlDataSetName"


		try {
      // Both names are required; a missing one is thrown here and reported as "-1" by the catch.
      if (xmlDataSetName == null || xmlDataSetName.trim().length() == 0 || responseTextFieldName == null || responseTextFieldName.trim().length() == 0)
         throw new Exception("Configuration Error!");

      // StringTokenizer skips empty tokens, so "a||b" names two lists. Names are used exactly as
      // written between the separators, spaces included.
      st = new StringTokenizer(xmlDataSetName,"|") ;
      while(st.hasMoreTokens()){
        xmlICollName = st.nextToken();
        // Every list is looked up before any output is built, so a bad name aborts before anything
        // is stored.
        xmlICollObj = (IndexedCollection)context.getDataElement(xmlICollName);
        xmlDataSetVec.add(xmlICollObj);
      }

      // For "list1|list2" the output is <XMLRetPack>, then <list1>, its record lines and </list1>,
      // then the same for list2, then </XMLRetPack>.
      responseBufferString = new StringBuffer();
      responseBufferString.append("<XMLRetPack>\n");

      for (i = 0;i < xmlDataSetVec.size(); i++) {
       //取第i个IndexedCollection
        xmlICollObj = (IndexedCollection)xmlDataSetVec.get(i);
        // Tags use each collection's own getName value, not the token used to look it up.
        responseBufferString.append("<"+ xmlICollObj.getName() + ">\n");

        for (j = 0;j < xmlICollObj.size();j++) {
          //取xmlICollObj集合中的第j个KeyedCollection对象
          xmlKCollObj = (KeyedCollection)xmlICollObj.getElementAt(j);

          //将xmlICollObj集合中的第j个KeyedCollection对象以xml字符流的形式打入responseBufferString中
          responseBufferString.append(xmlKCollObj.toString());
          // The record text is inserted as toString returns it, with no escaping added here.
          responseBufferString.append("\n");
        }
        responseBufferString.append("</"+ xmlICollObj.getName() + ">\n");
      }

      responseBufferString.append("</XMLRetPack>");

      //将转化成xml字符流的返回包响应给前台
      context.setDataValue(responseTextFieldName, responseBufferString.toString());

			return "0";
		} catch (Exception e) {
			return "-1";
		}
	}


	public void setXmlDataSetName(String name) {
		this.xmlDataSetName = name;
	}
  public void setResponseTextFieldName(String name){
    this.responseTextFieldName = name;
  }
}
