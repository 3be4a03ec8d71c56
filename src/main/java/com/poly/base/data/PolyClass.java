/*
 * Creates an object from a class name by walking the public constructors, skipping those whose
 * parameter count differs from the arguments and invoking the first whose parameter types accept
 * every argument. A lookup, reflection or constructor failure, and the case where nothing matches,
 * both end in UnsupportedOperationException.
 */
package com.poly.base.data;

import java.lang.reflect.Constructor;

/**
 * Poly 类工具.
 * <p>
 * 
 */
public final class PolyClass {

    /** 私有的默认构造方法，防止类被实例化. */
    private PolyClass() {
    }

    /**
     * 按类名及构造参数创建实例.
     * <p>
     * @param cls 类名
     * @param args 构造参数
     * @return 类实例
     */
    public static Object getInstance(String cls, Object[] args) {
        try {
            for (Constructor<?> constructor : Class.forName(cls).getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length != args.length) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < types.length && match; i++) {
                    // A null argument fits any non-primitive parameter. Otherwise the argument
                    // must be an instance of the parameter type, and isInstance is false for every
                    // primitive class, so an Integer argument never matches an int parameter.
                    match = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
                }
                if (match) {
                    // The first match in the order getConstructors returns wins, so two
                    // constructors that both accept the arguments leave the choice to that order.
                    return constructor.newInstance(args);
                }
            }
        } catch (Exception e) {
            // This also wraps exceptions thrown by the constructor itself, which reach here
            // wrapped in InvocationTargetException.
            throw new UnsupportedOperationException("Create instance of '" + cls + "' failed. ERROR:" + e.toString());
        }
        throw new UnsupportedOperationException("Create instance of '" + cls + "' failed. No matching constructor.");
    }

}
