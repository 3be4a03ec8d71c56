package com.poly.base.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Parse.
 * <p>
 * 
 */
public final class PolyJsonParse {

    /** 私有的默认构造方法，防止类被实例化. */
    private PolyJsonParse() {
    }

    /**
     * 将Map装换成Json.
     * <p>
     * @param data Map数据
     * @return Map转换后的Json字符串
     * @throws JSONException Json转换异常
     */
    public static String toJsonObject(Map<String, String> data) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // In org.json a null value removes the key, so entries with null values are absent
            // from the output.
            json.put(entry.getKey(), entry.getValue());
        }
        return json.toString();
    }

    /**
     * Format Info Json.
     * <p>
     * @param data Map数据
     * @return 以 info 包装后的Json字符串
     * @throws JSONException Json转换异常
     */
    public static String toInfoJsonObject(Map<String, String> data) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        JSONObject sendJson = new JSONObject();
        sendJson.put("info", json);
        return sendJson.toString();
    }

    /**
     * Format Json.
     * <p>
     * @param info 信息
     * @param list 列表
     * @return 请求Json字符串
     * @throws JSONException Json转换异常
     */
    public static String toRequestJson(Map<String, String> info, List<Map<String, String>> list) throws JSONException {
        JSONObject para = new JSONObject();
        // info is stored as already serialised JSON text, not as a nested object, so its value is
        // a string containing JSON. PolyJsonTools.parse reads it back by parsing that string
        // again.
        para.put("info", toJsonObject(info));
        // The list key is left out when PolyTools.isEmpty reports the list empty. Each element is
        // JSON text, and the array itself is stored as a string.
        if (!PolyTools.isEmpty(list)) {
            JSONArray array = new JSONArray();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                array.put(toJsonObject(list.get(i)));
            }
            para.put("list", array.toString());
        }
        return para.toString();
    }

    /**
     * 解析单个数据.
     * <p>
     * @param source 需要解析的 JSON
     * @return 解析出来的单个数据
     * @throws Exception JSON 解析异常
     */
    public static Map<String, String> parseObject(String source) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(source);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is flattened to text: numbers become their digits, nested objects
                // and arrays become JSON text, and JSON null becomes the string "null".
                result.put(key, json.get(key).toString());
            }
            return result;
        } catch (Exception ex) {
            // Parse failures are rethrown as a plain Exception with the cause kept.
            throw new Exception(ex);
        }
    }

    /**
     * 解析List数据.
     * <p>
     * @param source 需要解析的 JSON
     * @return 解析出来的List数据
     * @throws Exception JSON 解析异常
     */
    public static List<Map<String, String>> parseArray(String source) throws Exception {
        // 创建一个列表用于存储解析到的数据
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        try {
            JSONArray json = new JSONArray(source);
            int size = json.length();
            for (int i = 0; i < size; i++) {
                // Each element is turned back into text and parsed as an object, so one element
                // that is not a JSON object fails the whole call.
                result.add(parseObject(json.get(i).toString()));
            }
            return result;
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }
}
