/*
 * Parses a request in two layers: the top object gives "code" and "data", the "data" text is
 * parsed again for "info" and "list", and each of those is parsed into a map or a list of maps for
 * a PolyMessage.
 */
package com.poly.base.tools;

import java.util.List;
import java.util.Map;

/**
 * Json 工具类.
 * <p>
 * 
 */
public final class PolyJsonTools {

    /**
     * 私有的默认构造方法，防止类被实例化.
     */
    private PolyJsonTools() {
    }

    /**
     * 解析请求JSON数据.
     * <p>
     * @param request 请求JSON（协议规范）
     * @return 请求协议规范
     * @throws Exception JSON 解析异常
     */
    public static PolyMessage parse(String request) throws Exception {
        // 提取数据信息
        Map<String, String> reqPara = PolyJsonParse.parseObject(request);
        String code = reqPara.get("code");// 请求码
        // This arrives as text because parseObject stores each value's toString(), which is why
        // nested objects must be parsed again.
        String data = reqPara.get("data");// 服务调用参数
        // 提取data里的具体数据
        Map<String, String> reqData = PolyJsonParse.parseObject(data);
        String info = reqData.get("info");// 单条数据信息
        String list = reqData.get("list");// 多条数据信息
        // -----------------------------------------解析数据--------------------------------------------------
        int msgCode = 0;
        // A missing or blank code gives 0, and a non-numeric code throws NumberFormatException.
        if (code != null && code.trim().length() > 0) {
            msgCode = Integer.parseInt(code);
        }
        Map<String, String> msgMap = null;
        // If "info" or "list" is absent, the matching field stays null in the message.
        if (info != null) {
            msgMap = PolyJsonParse.parseObject(info);
        }
        List<Map<String, String>> msgList = null;
        if (list != null) {
            msgList = PolyJsonParse.parseArray(list);
        }
        return new PolyMessage(msgCode, msgMap, msgList);
    }

}
