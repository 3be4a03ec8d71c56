package com.poly.base.data.check;

import com.poly.base.data.PolyBean;

/**
 * 校验参数.
 * <p>
 * 
 */
public class CheckParameter extends PolyBean<String, String> {

    /**
     * 获取 校验 结果类型.
     * <p>
     * @return 结果类型
     */
    public int getValueType() {
        return getItem("VALUE_TYPE").getInt();
    }

    /**
     * 设置 校验 结果类型.
     * <p>
     * @param type 结果类型
     */
    public void setValueType(int type) {
        // The type is stored as decimal text under VALUE_TYPE and read back as an int by
        // getValueType.
        setItem("VALUE_TYPE", "" + type);
    }

}
