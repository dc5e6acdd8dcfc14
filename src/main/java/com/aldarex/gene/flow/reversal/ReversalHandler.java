package com.aldarex.gene.flow.reversal;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.Context;

/**
 * 主机冲正处理器
 * <li>doReversal方法 执行本次访问交易的冲正;
 * <li>isNeedReversal方法 判断本次访问的交易是否需要冲正;
 * <li>isNeedGlobalReversal 判断是否需要从本次访问开始对之前的交易冲正
 */
public interface ReversalHandler {

    /**
     * 判断是否需要从本次访问开始对之前访问的交易进行冲正
     * @param context 交易上下文
     * @param accessInfo --- 本次访问主机的记录
     * @return --- 是否需要冲正
     */
    public boolean isNeedGlobalReversal(Context context, HostAccessInfo accessInfo);

    /**
     * 判断是否需要对本次访问的交易进行冲正
     * @param context 交易上下文
     * @param accessInfo --- 本次访问主机的记录
     * @return --- 是否需要冲正
     */
    public boolean isNeedReversal(Context context, HostAccessInfo accessInfo);

    /**
     * 执行本次访问交易的冲正
     * @param context 交易上下文
     * @param factory 组件工厂
     */
    public void doReversal(Context context, ComponentFactory factory);

    /**
     * @return --- 本处理器对应的主机标识
     */
    public String getHostId();
}
