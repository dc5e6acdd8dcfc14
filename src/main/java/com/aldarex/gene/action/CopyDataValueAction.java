/*
 * Copies the values of one or more context data elements into other elements, pairing a
 * "|"-separated source list with an equally long target list by position. All source values are
 * read before any target is written, and nothing is written unless the whole lists parse.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

/**
 * 数据元素复制Action
 *
 * 可对一个或多个数据元素的值进行复制，复制结果存放入对应的目标数据元素中
 * 多个数据元素名称用"|"分隔，源名称和目标名称需一一对应
 *
 */
public class CopyDataValueAction extends GENEAction {
  String sourceDataField = null; //要复制的源数据元素名称
	String targetDataField = null;  //复制的目的数据元素名称

	/**
	 * 复制数据元素的值
	 * @rturn 0－复制成功，1－复制时源或目标数据元素列表为NULL，2－源或目标数据元素个数不一致，3－复制的数据元素过多，超过处理缓存，-1-处理异常
	 */
	public String execute(Context context) throws GENEException {
		try {
			if(sourceDataField == null || sourceDataField.length()==0 || targetDataField == null || targetDataField.length()==0)
        		return "1";

			// srcStart and targetStart mark where the next name begins in each list; the End
			// values are the positions of the next "|", or -1 for the last name.
			int srcStart = 0;
			int srcEnd = 0;
			int targetStart = 0;
			int targetEnd = 0;
			int count = 0;
			// This caps a copy at 20 pairs. A 21st name makes the loop run out and return "3"
			// before anything is written.
			final int MAXLEN=20;

			String sourceValues[] = new String[MAXLEN];
			String targetNames[] = new String[MAXLEN];

			// Example: source "a|b" and target "x|y". The first pass finds "|" at 1 in both lists
			// and stores a's value for x. The second pass finds no "|", stores b's value for y,
			// writes both and returns "0".
			do{
				srcEnd = sourceDataField.indexOf("|", srcStart);
				targetEnd = targetDataField.indexOf("|", targetStart);

				// Both lists must end on the same pass. If only one has run out of separators, the
				// counts differ and "2" is returned without writing.
				if(srcEnd == -1 && targetEnd==-1){
					sourceValues[count] = (String)context.getDataValue(sourceDataField.substring(srcStart).trim());
        		    targetNames[count] = targetDataField.substring(targetStart).trim();
        		    count++;

        		    // Writes happen only after every read, so overlapping names work; "a|b" copied
        		    // to "b|a" swaps the two values.
        		    for(int i=0;i<count;i++)
        		    	context.setDataValue(targetNames[i], sourceValues[i]);

        		    return "0";
				}else if(srcEnd == -1 || targetEnd==-1){
        		    return "2";
        		}else{
        		    sourceValues[count] = (String)context.getDataValue(sourceDataField.substring(srcStart, srcEnd).trim());
			        targetNames[count] = targetDataField.substring(targetStart, targetEnd).trim();
			        count++;

			        // Moving past the separator lets the next indexOf find the following "|".
			        srcStart = srcEnd + 1;
			        targetStart = targetEnd + 1;
        		}
			}while(count<MAXLEN);

			return "3";
		} catch(Exception e) {
			return "-1";
		}

	}

	public void setSourceDataField(String src) {
		this.sourceDataField = src;
	}

	public void setTargetDataField(String target) {
		this.targetDataField = target;
	}
}
