/*
 * Generates sequence numbers from named counters held in a static table shared by every instance.
 * Each counter starts at min, advances by step on each call and goes back to min once it would
 * pass max. execute formats the number by padding it to a fixed length and stores it in the
 * configured context element.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

import java.util.Hashtable;

/**
 * 生成交易序列号 
 *
 * 本动作用于生成交易序列号，以备流程使用
 */
public class GenTransactionNumberAction extends GENEAction {
  /**
   * Values are stored as decimal strings keyed by sequence ID. Two actions configured with the
   * same seqId share and advance the same counter.
   */
  private static Hashtable sequenceList = new Hashtable();    //序列值List

  public static final String DEFAULT_SEQ_ID = "_default"; //缺省的序列ID
  
  String tranNumFieldName = null; // 交易号数据元素名

  String seqId = DEFAULT_SEQ_ID; //序列ID
  
  String align = "right"; //align=(left|right)，左靠或右靠，默认为right，即右靠
  String padChar = " "; //需要填充的字符串，默认为空格
  int fixLength = 0; // 交易号固定长度，不足时会根据条件头部或尾部填充，为0时则实际生成序列号长度，默认为0
  
  int step = 1; // 每次递增的步长，默认为1
  int min = 0; // 最小值，默认为0
  long max = Long.MAX_VALUE; // 最大值，默认为Long型最大值



  /**
   * 让调用方判断返回码，根据数据类型和格式打包到上下文中，供下一段流程使用
   * @param ctx
   * @throws com.aldarex.gene.core.GENEException
   * @returnCode: 0——成功，1——失败
   */
  public String execute(Context ctx) throws GENEException {
    try {
      // The counter advances even if the store below fails; that call's number is then lost and
      // "1" is returned.
      long tranNum = genTransactionNumber(this.seqId, this.min, this.max, this.step);
      ctx.setDataValue(this.tranNumFieldName, format(tranNum, this.padChar, this.align, this.fixLength));
    } catch (Exception ex) {
      return "1";
    }
    return "0";
  }

  /**
   * Pads value to fixLength with repeated copies of padChar, placing the padding before the number
   * when align is "right" (ignoring case) and after it otherwise. Example: 42, fixLength 6, "0",
   * right: count=(6-2)/1+1=5, "00000" is cut to "0000", giving "000042". padChar must be
   * non-empty, because an empty one divides by zero.
   */
  public String format(long value, String padChar, String align, int fixLength)
  {
    // A fixLength of 0, or any length not longer than the number, returns the digits unchanged.
    String result = String.valueOf(value);
    //计算需要补字符的个数
    int count = (fixLength - result.length()) / padChar.length() + 1;

    if (count > 0 && fixLength > result.length())
    {
      String buffer = "";
      for (int i = 0; i < count; i++) {
        buffer += padChar;
      }
      // Repeating padChar can overshoot, so the padding is cut to exactly the missing width. With
      // "ab" and 4 missing characters, count 3 gives "ababab", which is cut to "abab".
      buffer = buffer.substring(0, fixLength - result.length());
      result = "right".equalsIgnoreCase(align) ? buffer + result : result + buffer;
    }

    return result;
  }


   /**
    * 产生序列号
    *
    * @param seq_id 序列ID
    * @param min 最小值
    * @param max 最大值
    * @param step 步长
    *
    * @return 序列值
    */
   public long genTransactionNumber(String seq_id, int min, long max, int step) {
	 // With min=1, max=3 and step=1, successive calls return 1, 2, 3, 1, 2 and so on.
	 long seq = 0;

	 // Locking the shared table makes reading, advancing and storing one atomic step, so
	 // concurrent callers never receive the same value from one counter.
	 synchronized(sequenceList){
      if (sequenceList.containsKey(seq_id)) { // 已经存在
        // The next value comes from the last stored value, not from min, so changing min only
        // matters on the first call or after a wrap.
        seq = Long.parseLong((String)sequenceList.get(seq_id)) +step;
        if (seq > max) { // past max the sequence starts again at min
          seq = min;
        }
      } else {
    	// The first call for an ID returns min itself, not min+step.
    	seq = min;
      }

      sequenceList.put(seq_id, String.valueOf(seq));
     }

     return seq;
   }
   
   
   public void setTranNumFieldName(String name) {
     this.tranNumFieldName = name;
   }
   
   public void setSeqId(String id) {
     this.seqId = id;
   }
   
   public void setAlign(String value) {
	     this.align = value;
   }
   
   public void setPadChar(String pad) {
	     this.padChar = pad;
   }
   
   /**
    * These setters parse their text at configuration time and throw NumberFormatException on
    * non-numeric input.
    */
   public void setFixLength(String len) {
	     this.fixLength = Integer.parseInt(len);
   }
   
   public void setStep(String value) {
	     this.step = Integer.parseInt(value);
   }
   
   public void setMin(String value) {
	     this.min = Integer.parseInt(value);
   }
   
   public void setMax(String value) {
	     this.max = Long.parseLong(value);
   }
}
