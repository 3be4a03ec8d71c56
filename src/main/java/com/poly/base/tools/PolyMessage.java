package com.poly.base.tools;

import java.util.List;
import java.util.Map;

/**
 * 提示框信息
 */
public class PolyMessage {
    /**
     * 异常标识(0:没有异常/不需要提示，1：需要提示/有异常)
     */
    private int _code = 0;
    /**
     * 异常信息
     */
    private Map<String, String> _mapData;
    /**
     * 分页数据
     */
    private List<Map<String, String>> _listData;

    /**
     * 分页消息
     *
     * @param code     异常标识(0:没有异常/不需要提示，1：需要提示/有异常)
     * @param mapData  异常信息
     * @param listData 分页数据
     */
    public PolyMessage(int code, Map<String, String> mapData, List<Map<String, String>> listData) {
        // The map and list are kept as the same references the caller passed, not copied, so later
        // changes by the caller show through the getters. The code is stored unchecked, so values
        // other than 0 and 1 pass through.
        _code = code;
        _mapData = mapData;
        _listData = listData;
    }

    /**
     * 获取异常标识(0:没有异常/不需要提示，1：需要提示/有异常)
     *
     * @return 异常标识(0:没有异常/不需要提示，1：需要提示/有异常)
     */
    public int getCode() {
        return _code;
    }

    /**
     * 获取单条正常消息
     *
     * @return 单条正常消息
     */
    public Map<String, String> getInfoData() {
        return _mapData;
    }

    /**
     * 获取多条正常信息
     *
     * @return 多条正常信息
     */
    public List<Map<String, String>> getListData() {
        return _listData;
    }
}
