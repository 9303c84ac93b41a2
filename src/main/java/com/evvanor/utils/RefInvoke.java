/*
 * Looks up a public static method by class and method name, invokes it with the given arguments,
 * and returns its result; any failure prints the stack trace and returns null.
 */
package com.evvanor.utils;

import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public class RefInvoke {

    /**
     * 调用静态方法，失败时返回 null
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
