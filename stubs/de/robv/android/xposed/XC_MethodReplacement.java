// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
package de.robv.android.xposed;

/** A hook whose replaceHookedMethod runs instead of the original method; its return is the call's result. */
public abstract class XC_MethodReplacement extends XC_MethodHook {
    @Override
    protected final void beforeHookedMethod(MethodHookParam param) throws Throwable {
        try {
            param.setResult(replaceHookedMethod(param));
        } catch (Throwable t) {
            param.setThrowable(t);
        }
    }

    protected abstract Object replaceHookedMethod(MethodHookParam param) throws Throwable;
}
