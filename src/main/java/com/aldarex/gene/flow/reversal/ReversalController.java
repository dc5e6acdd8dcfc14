package com.aldarex.gene.flow.reversal;

import com.aldarex.gene.core.Context;

import java.util.List;

/**
 * 交易过程中调用其它主机交易的冲正服务接口.
 */
public interface ReversalController {

	/**
	 * 从最后一次访问起反向查找需要整体冲正的访问，找到后从该访问起按反方向冲正其及之前的交易<br>
	 * 如按 ABC 顺序调用的主机，则冲正按 C B A；找到的那次访问本身还需判断是否需要冲正
	 * @param context --- 交易上下文
	 * @param accesslist --- 一个HostAccessInfo 的List
	 */
	public void doReversal(Context context, List accesslist);

	/**
	 * 不判断是否需要冲正，按访问顺序对所有访问过的交易直接执行冲正
	 * 
	 * @param context --- 交易上下文
	 * @param accesslist  --- 一个HostAccessInfo 的List
	 */
	public void doGlobalReversal(Context context, List accesslist);

	/**
	 * 增加某一主机的冲正处理配置
	 * @param handler 冲正处理器
	 */
	public void addReversalHandler(ReversalHandler handler);
}
