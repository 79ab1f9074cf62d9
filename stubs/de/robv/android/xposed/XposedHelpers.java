// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
package de.robv.android.xposed;

import java.util.Arrays;

public final class XposedHelpers {
    private XposedHelpers() {
    }

    /** Hooks the method of that name declared by the class: the parameter types, then the callback. */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        int count = parameterTypesAndCallback.length - 1;
        Class<?>[] parameterTypes = Arrays.copyOf(parameterTypesAndCallback, count, Class[].class);
        try {
            XposedBridge.hookMethod(clazz.getDeclaredMethod(methodName, parameterTypes),
                    (XC_MethodHook) parameterTypesAndCallback[count]);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName + Arrays.toString(parameterTypes));
        }
    }
}
