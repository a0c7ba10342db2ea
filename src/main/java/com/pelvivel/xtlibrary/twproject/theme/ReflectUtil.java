package com.pelvivel.xtlibrary.twproject.theme;

import java.lang.reflect.Method;

/**
 * Calls methods that are not public API by name.
 */
public class ReflectUtil {

    /**
     * Invokes the method of clazz named name whose parameter types are the classes of args, on
     * target (null for a static method), and returns its result. Hidden and private methods are
     * made accessible first; any failure is thrown to the caller.
     */
    public static Object invoke(Class<?> clazz, Object target, String name, Object... args) throws Exception {
        Class<?>[] parameterTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // These are the exact runtime classes, so a parameter declared as a supertype,
            // interface or primitive does not match, and a null argument throws here.
            parameterTypes[i] = args[i].getClass();
        }
        // Finds only methods declared by clazz itself, not inherited ones.
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
