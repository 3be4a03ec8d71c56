package com.poly.base.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Poly 键值数据.
 * <p>
 * 
 */
public class PolyBean<K, V> {

    /** 数据项. */
    private final Map<K, V> _items = new HashMap<K, V>();

    /**
     * 设置数据项.
     * <p>
     * @param key 键
     * @param value 值
     */
    public void setItem(K key, V value) {
        _items.put(key, value);
    }

    /**
     * 获取数据项.
     * <p>
     * @param key 键
     * @return 数据项的值，未设置时值为 null
     */
    public Item getItem(K key) {
        return new Item(_items.get(key));
    }

    /**
     * 数据项的值.
     * <p>
     */
    public static class Item {

        /** 值. */
        private final Object _value;

        /**
         * 数据项的值.
         * <p>
         * @param value 值
         */
        public Item(Object value) {
            _value = value;
        }

        /**
         * 获取 整形 值.
         * <p>
         * @return 十进制整数值，未设置或不是整数时为 0
         */
        public int getInt() {
            if (_value == null) {
                return 0;
            }
            try {
                return Integer.parseInt(_value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

}
