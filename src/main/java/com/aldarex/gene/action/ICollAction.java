/*
 * Adds, looks up, updates or deletes records in a named IndexedCollection, moving field values
 * between a record and context elements with the same names. "retrieve", "update" and "delete"
 * find the first record whose idxFieldName field equals the context value of that name;
 * "retrieveByIndex" uses that value as a position instead. Configuration errors throw
 * GENEException instead of returning a code, and other exceptions also propagate to the caller.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEAction;

import java.util.Arrays;
import java.util.Iterator;

/**
 * 用于对Context中的IndexedCollection内的元素的增删改查操作
 *
 * 可进行IndexedCollection内的元素的增删改查操作
 *
 */
public class ICollAction extends GENEAction {
	String iCollName = null; //进行增删改查操作的IndexedCollection的名称
	String op = null; //对指定的IndexedCollection实施那种功能，可取值retrieve,retrieveByIndex(按IndexedCollection里的顺序检索),update,add,delete
	String idxFieldName = null; //if((op.equals("retrieve")) || (op.equals("delete"))),根据这个值进行检索和删除
	String retrieveFields = null; //if(op.equals("retrieve")),如果这个值为空，就检索整条记录，否则就只检索以;分割的字段
	String updateFields = null; //if(op.equals("update")),如果这个值为空，就更新整条记录，否则就只更新以;分割的字段

  /**
   * 对IndexedCollection中的数据元素进行增删改查
   * @return 0－成功，1－未找到匹配的记录
   */
	public String execute(Context context) throws GENEException {
		// Missing configuration is thrown to the caller instead of being mapped to a result code.
		if (this.iCollName == null)
			throw new GENEException("ICollAction define error, paramater named iCollName not set!");
		
		if (this.op == null)
			throw new GENEException("ICollAction define error, paramater named op not set!");

		Object value;
		IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
		// This record from the collection itself is used as the template for "add"; the other
		// operations reassign kColl to each stored record.
		KeyedCollection kColl = (KeyedCollection)iColl.getDataElement();

		if ("add".equals(this.op)) {
			// The template is cloned so the new record does not share its values with the template
			// or with earlier added records.
			kColl = (KeyedCollection)kColl.clone();
			Iterator keyIterator = kColl.keySet().iterator();

			// Each key in the record is filled from the context element with the same name. The
			// loop bound assumes size matches the number of keys.
			for (int i = 0; i < kColl.size(); i++) {
				String aKey = (String) keyIterator.next();
				value = context.getDataValue(aKey);
				kColl.setDataValue(aKey, value);
			}

			// The record is always appended at the end; duplicates of existing keys are not
			// checked.
			iColl.addDataElement(kColl);

			return "0";
		} else if ("retrieve".equals(this.op)) {
			if (this.idxFieldName == null)
				throw new GENEException("ICollAction define error, paramater named idxFieldName not set!");
			
			// The match compares this context value with each record's field of the same name,
			// using equals, so the types must match too.
			Object idxValue = context.getDataValue(this.idxFieldName);

			for (int i = 0; i < iColl.size(); i++) {
				kColl = (KeyedCollection) iColl.getElementAt(i);

				if (idxValue.equals(kColl.getDataValue(this.idxFieldName))) {
					Iterator keyIterator = kColl.keySet().iterator();

					for (int k = 0; k < kColl.size(); k++) {
						String aKey = (String) keyIterator.next();

						// Only the fields listed in retrieveFields are copied, separated by ";"
						// with the spaces around each name ignored; for example " name ; age "
						// selects name and age. When unset, every field is copied.
						if (this.retrieveFields == null	|| Arrays.asList(this.retrieveFields.trim().split("\\s*;\\s*")).contains(aKey)) {
							value = kColl.getDataValue(aKey);
							context.setDataValue(aKey, value);
						}

					}
					// Only the first matching record is copied, even if later records have the
					// same key value.
					return "0";
				}
			}
			// "1" means no record matched, and the context is left unchanged.
			return "1";
		} else if ("retrieveByIndex".equals(this.op)) {
			if (this.idxFieldName == null)
				throw new GENEException("ICollAction define error, paramater named idxFieldName not set!");
			
			int idx = -1;
			try{
				// The index must be stored in the context as a String; a value of another type
				// fails the cast, which this catch does not handle.
				String idxStr = (String)context.getDataValue(this.idxFieldName);
				idx = Integer.parseInt(idxStr);
			}catch(NumberFormatException e){
				throw new GENEException("Index field [" + idxFieldName +"] does not has an integer value!");
			}
			// Valid positions run from 0 to size-1; for a list of 3, index 3 throws with the range
			// "0~2" in the message.
			if (idx < 0 || idx >= iColl.size())
				throw new GENEException("Index [" + idx + "] is out of bounds (0~"+(iColl.size()-1)+")!");
			
			kColl = (KeyedCollection)iColl.getElementAt(idx);
			Iterator keyIterator = kColl.keySet().iterator();

			for (int k = 0; k < kColl.size(); k++) {
				String aKey = (String) keyIterator.next();

				if (this.retrieveFields == null	|| Arrays.asList(this.retrieveFields.trim().split("\\s*;\\s*")).contains(aKey)) {
					value = kColl.getDataValue(aKey);
					context.setDataValue(aKey, value);
				}

			}
			return "0";
		} else if ("delete".equals(this.op)) {
			if (this.idxFieldName == null)
				throw new GENEException("ICollAction define error, paramater named idxFieldName not set!");
			
			Object idxValue = context.getDataValue(this.idxFieldName);

			for (int i = 0; i < iColl.size(); i++) {
				kColl = (KeyedCollection) iColl.getElementAt(i);

				if (idxValue.equals(kColl.getDataValue(this.idxFieldName))) {
					// Removing and returning at once is why the index shift from removeElementAt
					// does not matter here; only the first match is deleted.
					iColl.removeElementAt(i);

					return "0";
				}
			}
			return "1";
		} else if ("update".equals(this.op)) {
			if (this.idxFieldName == null)
				throw new GENEException("ICollAction define error, paramater named idxFieldName not set!");
			
			Object idxValue = context.getDataValue(this.idxFieldName);

			for (int i = 0; i < iColl.size(); i++) {
				kColl = (KeyedCollection) iColl.getElementAt(i);

				if (idxValue.equals(kColl.getDataValue(this.idxFieldName))) {
					Iterator keyIterator = kColl.keySet().iterator();

					for (int k = 0; k < kColl.size(); k++) {
						String aKey = (String) keyIterator.next();

						// This mirrors retrieve in the other direction: context values are written
						// into the matching record, limited to the names in updateFields when it
						// is set.
						if (this.updateFields == null || Arrays.asList(this.updateFields.trim().split("\\s*;\\s*")).contains(aKey)) {
							value = context.getDataValue(aKey);
							kColl.setDataValue(aKey, value);
						}

					}
					return "0";
				}
			}
			return "1";
		}

		// An unrecognised op does nothing and still reports "0".
		return "0";
	}

	public void setICollName(String name) {
		this.iCollName = name;
	}

	// 设置要执行的操作
	public void setOp(String name) {
		this.op = name;
	}

	public void setIdxFieldName(String idx) {
		this.idxFieldName = idx;
	}

	public void setRetrieveFields(String retrieve) {
		this.retrieveFields = retrieve;
	}

	public void setUpdateFields(String name) {
		this.updateFields = name;
	}
}
