// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
// The real framework patches methods inside Android's VM; here hooks are recorded, and
// callHookedMethod plays the VM's part where the hooked app would call a hooked method.
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    private static final String TAG = "Xposed";
    private static final Map<Member, List<XC_MethodHook>> hooks = new HashMap<>();

    private XposedBridge() {
    }

    static synchronized void hookMethod(Member method, XC_MethodHook callback) {
        List<XC_MethodHook> callbacks = hooks.get(method);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            hooks.put(method, callbacks);
        }
        callbacks.add(callback);
    }

    /** Hooks every method of that name that the class declares. */
    public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        for (Method method : hookClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                hookMethod(method, callback);
            }
        }
    }

    /** The methods hooked so far, each with its callbacks. */
    public static synchronized Map<Member, List<XC_MethodHook>> getHookedMethods() {
        return new HashMap<>(hooks);
    }

    /** Calls the method itself, without its hooks. */
    public static Object invokeOriginalMethod(Member method, Object thisObject, Object[] args) throws Throwable {
        Method original = (Method) method;
        original.setAccessible(true);
        try {
            return original.invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Calls a hooked method as the hooked VM would: the before hooks, then the original method
     * unless a before hook set a result or throwable, then the after hooks in reverse order.
     */
    public static Object callHookedMethod(Method method, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> callbacks;
        synchronized (XposedBridge.class) {
            callbacks = new ArrayList<>(hooks.containsKey(method) ? hooks.get(method) : new ArrayList<XC_MethodHook>());
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;

        int ran = 0;
        while (ran < callbacks.size() && !param.returnEarly) {
            try {
                callbacks.get(ran++).beforeHookedMethod(param);
            } catch (Throwable t) {
                // As in the framework, a failing callback is logged and the call goes on
                Log.e(TAG, "before hook failed", t);
            }
        }
        if (!param.returnEarly) {
            try {
                param.setResult(invokeOriginalMethod(method, thisObject, param.args));
            } catch (Throwable t) {
                param.setThrowable(t);
            }
        }
        for (int i = ran - 1; i >= 0; i--) {
            try {
                callbacks.get(i).afterHookedMethod(param);
            } catch (Throwable t) {
                Log.e(TAG, "after hook failed", t);
            }
        }
        if (param.getThrowable() != null) {
            throw param.getThrowable();
        }
        return param.getResult();
    }
}
