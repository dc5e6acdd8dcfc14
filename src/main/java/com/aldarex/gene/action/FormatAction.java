/*
 * Runs a named format over either the whole context or a single keyed collection. The formatted
 * object is stored under the element named by packMsgSaveTo. Any failure returns "-1" and stores
 * nothing.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.log.GENELog;

/**
 * 格式化Action
 * 
 * 用于进行通讯报文的格式化处理
 *
 */
public class FormatAction extends GENEAction {
	/**
	 * Only the exact strings "context" and "kColl" are recognised. Any other value skips
	 * formatting and stores null under packMsgSaveTo.
	 */
	String dataType = "context"; //传入的或要报文格式化返回的对象的基本类型：context－整个context上下文，kColl－一个键值对象
	String packMsgSaveTo = null; //格式化完成后生成的报文的值存放到哪个数据元素
	String formatName = null;  //使用那个Format进行报文的组包工作
	String kCollName = null;  //当dataType为kColl时，传入的要格式化的键值对象

	/**
	 * 对信息进行格式化处理
	 * @return 0－格式化处理成功，-1－格式化处理失败
	 */
	public String execute(Context context) throws GENEException {
		try {
			// An unknown format name fails either here or at the format call below, and the catch
			// turns it into "-1".
			FormatElement packer = context.getFormat(formatName);
			Object fmtStr = null;

			if("context".equals(dataType))
				fmtStr = packer.format(context);
			else if("kColl".equals(dataType)){
				KeyedCollection kColl = null;

				// With no name given, the context's default data element from the no-argument
				// getDataElement is used and must be a KeyedCollection.
				if(kCollName == null || kCollName.trim().length()==0)
					kColl = (KeyedCollection)context.getDataElement();
				else
					kColl = (KeyedCollection)context.getDataElement(kCollName);

				fmtStr = packer.format(kColl);

				// The formatted result is logged only on the kColl path; formatting the whole
				// context is not logged.
				GENELog.log(GENEConstance.GENE_ACTION, GENELog.INFO, 0, "FMTString:" + fmtStr);
			}

			// The result is stored as returned by the formatter, not converted to a String.
			context.setDataValue(this.packMsgSaveTo, fmtStr);

			return "0";
		} catch (Exception e) {
			return "-1";
		}
	}

	public void setDataType(String type) {
		this.dataType = type;
	}

	public void setPackMsgSaveTo(String dataElement) {
		this.packMsgSaveTo = dataElement;
	}

	public void setFormatName(String format) {
		this.formatName = format;
	}

	public void setKCollName(String kColl) {
		this.kCollName = kColl;
	}
}
