/*
 * Contract for copying property values from a result bean, or a list of beans, into a data
 * context.
 */
package com.aldarex.gene.orm.util;

import com.aldarex.gene.core.Context;

public interface BeanModelRetriever
{
    //将一个JavaBean集合中的属性更新到dataContext中
    //当信息来自于数据库，即retBean,而页面元素名称与数据库定义不同时系统自动转换，
    //目前以指定的collName为根据从dataContext中取模型
    //将结果保存到dataContext中
    public void retriveBeanModel(Context dataContext, Object retBean) throws Exception;
}
