/*
 * Generates a random string of the configured length from RandomStringUtils, using scope and
 * delim, and stores it in the context element named by dataName.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.util.algorithm.RandomStringUtils;

/**
 * 生成随机字符串Action
 *
 */
public class GenerateRandomStringAction extends GENEAction {
    String dataName = null;  //存放生成的随机字符串的数据元素名称
    String delim = null;
    String length = null; //生成的随机字符串长度
    String scope = "0-9|A-Z|a-z";  //随机字符串范围

    /**
     * 用于生成固定长度、范围的字符串
     * @param ctx
     * @throws com.aldarex.gene.core.GENEException
     * @returnCode: 0－成功，1－抛出异常
     */
    public String execute(Context ctx) throws GENEException {
        try {
            // The length text is parsed on every call. A null or non-numeric length throws here
            // and is reported as "1".
            String randomString = RandomStringUtils.random(Integer.parseInt(this.length),this.scope,this.delim);
            ctx.setDataValue(this.dataName, randomString);
        } catch (Exception e) {
            // Any failure in generation or in the store returns "1" and leaves the target element
            // unchanged.
            return "1";
        }

        return "0";
    }

    public void setDataName(String value) {
        this.dataName = value;
    }

    public void setDelim(String value) {
        this.delim = value;
    }

    public void setLength(String len) {
        this.length = len;
    }

    public void setScope(String value) {
        this.scope = value;
    }
}
