/*
 * Contract for copying values from a data context onto a bean before a database operation.
 */
package com.aldarex.gene.orm.util;

import com.aldarex.gene.core.Context;

public interface BeanModelUpdator
{
	//将dataContext中的信息更新到javabean中取，用于数据库操作。
    //当信息来自于数据库，而页面元素名称与数据库定义不同时系统自动转换，,根据updateModel来更新
    public void updateBeanModel(Context dataContext, Object updateBean) throws Exception;
}
