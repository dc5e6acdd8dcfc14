/*
 * Filters a list of records (an IndexedCollection of KeyedCollections) against a second list by
 * comparing the value of the keyName field. "in" keeps the matching records, "-" removes them, and
 * "+" appends the selected records whose key is absent. The work is done either on the whole list
 * in place or on a copy registered in the context under targetRecords. Each helper first builds a
 * HashSet of key values from one list, then walks the other.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEAction;

import java.util.HashSet;
import java.util.Set;

/**
 * 过滤明细动作
 * 
 * 
 */
public class FiltSubmitDataAction extends GENEAction {
	String selectedICollName = null;//选中的数据明细
	String wholeICollName = null;//完整的数据明细 
	String keyName = null;//作为键值字段的数据元素名称
	/**
	 * When blank, the filter changes the wholeICollName collection itself rather than a copy.
	 */
	String targetRecords = null;//过滤完成后目标IColl的引用名称,若如果未定义此参数,则使用wholeICollName的引用
	/**
	 * An unrecognised value skips filtering, leaving the target as an unfiltered copy or as the
	 * original, and still returns "0".
	 */
	String action = null; //过滤动作, 有"+","-","in"三种, 若不填此字段,则默认为"in"
	
	/**
	 * 明细过滤动作
	 * 
	 * @param context 运行环境
	 * @returns 0-过滤正常, -1-出现异常
	 * @throws GENEException
	 */
	public String execute(Context context) throws GENEException {
		try{
			IndexedCollection selectedIColl = null;
			IndexedCollection wholeIColl = null;
			
			// A missing or wrongly typed element is swallowed here and left as null. Each filter
			// then treats a null selected list as empty.
			try{
				selectedIColl = (IndexedCollection)context.getDataElement(selectedICollName);
			}catch(Exception e){
			}
			try{
				wholeIColl = (IndexedCollection)context.getDataElement(wholeICollName);
			}catch(Exception e){
			}
			
			IndexedCollection targetIColl = null;
			
			// Working in place means the filter changes the collection that is already in the
			// context; no new element is added.
			if(targetRecords == null || targetRecords.trim().length()==0){
				//直接使用wholeIColl
				targetIColl = wholeIColl;
			}else{
				// An existing element of that name is looked up only so it can be removed before
				// the fresh copy is added under the same name.
				try{
					targetIColl = (IndexedCollection)context.getDataElement(targetRecords);
				}catch(Exception e){
				}
				if(targetIColl!=null){
					//已存在则先删除
					context.removeDataElement(targetRecords);
				}
				//初始化并加入元素到上下文
				if(wholeIColl==null)
					targetIColl = new IndexedCollection();
				else
				    targetIColl = (IndexedCollection)wholeIColl.clone();
				// The copy is renamed before being added so it is stored under targetRecords
				// rather than the source list's name.
				targetIColl.setName(targetRecords);
				context.addDataElement(targetIColl);
			}
			
			// The default is written back into the field, so later calls on this instance also see
			// "in".
			if(action==null || action.trim().length()==0) action="in";
			
			// keyName is checked only after the target copy has been added to the context; the
			// exception is caught below and turned into "-1".
			if(keyName == null || keyName.trim().length()==0)
				throw new GENEException("Configuration Error!");
			
			if("in".equals(action)){
				doIn(wholeIColl, selectedIColl, keyName, targetIColl);
			}else if("+".equals(action)){
				doMerge(wholeIColl, selectedIColl, keyName, targetIColl);
			}else if("-".equals(action)){
				doNotIn(wholeIColl, selectedIColl, keyName, targetIColl);
			}
			
			return "0";
		}catch(Exception e){
			return "-1";
		}
	}
	
	private void doNotIn(IndexedCollection wholeIColl,IndexedCollection selectedIColl, String keyName, IndexedCollection targetIColl) throws GENEException {
		//wholeIColl中删除出现在selectedIColl中的记录,把结果收集到targetIColl中
		//扫描targetIColl中所有的记录,检查其中出现在selectedIColl中的记录,删除它们
		Set values = new HashSet();
		//制作一个描述selectIColl中keyName内容的表
		for(int i=0;(selectedIColl!=null) && i<selectedIColl.size();i++){
			// A null selected list leaves the set empty, so nothing is removed.
			String value = (String)((KeyedCollection)selectedIColl.getElementAt(i)).getDataValue(keyName);
			values.add(value);
		}
		//遍历targetIColl,删除出现在values中的元素
		for(int i=targetIColl.size()-1;i>=0;i--){//从尾部向头部遍历，因为尾部的下标不会在向前移动数组空位比较时受到影响
			// Walking from the end keeps the unvisited indices valid after a removal. For keys
			// [A,B,C] with B selected, "-" leaves [A,C].
			String keyValue = (String)((KeyedCollection)targetIColl.getElementAt(i)).getDataValue(keyName);
			if(values.contains(keyValue)){
				targetIColl.removeElementAt(i);
			}
		}
	}
	/**
	 * When targetIColl is the whole list in place, appended records join that original collection.
	 */
	private void doMerge(IndexedCollection wholeIColl,IndexedCollection selectedIColl, String keyName, IndexedCollection targetIColl) throws GENEException {
		//把selectedIColl中在targetIColl里没有的记录合并到targetIColl中去
		Set values = new HashSet();
		//制作一个描述targetIColl中keyName内容的表
		for(int i=0;i<targetIColl.size();i++){
			String value = (String)((KeyedCollection)targetIColl.getElementAt(i)).getDataValue(keyName);
			values.add(value);
		}
		
		//把记录中在targetIColl中没有的记录选择出来,并且加入targetIColl
		for(int i=0;(selectedIColl!=null) && i<selectedIColl.size();i++){
			// The set is not updated while appending, so two selected records with the same new
			// key are both added. For example, [A,B,C] merged with [B,D] gives [A,B,C,D].
			String keyValue = (String)((KeyedCollection)selectedIColl.getElementAt(i)).getDataValue(keyName);
			if(!values.contains(keyValue)){
				// The record object itself is appended, not a clone, so it is shared with the
				// selected list.
				targetIColl.addDataElement((KeyedCollection)selectedIColl.getElementAt(i));
			}
		}
	}
	
	/**
	 * A null selected list gives an empty set, so every record is removed.
	 */
	private void doIn(IndexedCollection wholeIColl,IndexedCollection selectedIColl, String keyName, IndexedCollection targetIColl) throws GENEException {
		//wholeIColl中选择出现在selectedIColl中的记录,把结果收集到targetIColl中
		//扫描targetIColl中所有的记录,删除其中未出现在selectedIColl中的记录
		Set values = new HashSet();
		//制作一个描述selectIColl中keyName内容的表
		for(int i=0;(selectedIColl!=null) && i<selectedIColl.size();i++){
			String value = (String)((KeyedCollection)selectedIColl.getElementAt(i)).getDataValue(keyName);
			values.add(value);
		}
		//遍历targetIColl,删除不出现在values中的元素
		for(int i=targetIColl.size()-1;i>=0;i--){//从尾部向头部遍历，因为尾部的下标不会在向前移动数组空位比较时受到影响
			// For [A,B,C] with B selected, the backward walk removes C, keeps B and removes A,
			// leaving [B].
			String keyValue = (String)((KeyedCollection)targetIColl.getElementAt(i)).getDataValue(keyName);
			if(!values.contains(keyValue)){
				targetIColl.removeElementAt(i);
			}
		}
	}
	
	public void setSelectedICollName(String iColl) {
		this.selectedICollName = iColl;
	}
	public void setWholeICollName(String iColl){
		this.wholeICollName = iColl;
	}
	public void setKeyName(String value){
		this.keyName = value;
	}
	public void setTargetRecords(String records){
		this.targetRecords = records;
	}
	public void setAction(String value){
		this.action = value;
	}
}
