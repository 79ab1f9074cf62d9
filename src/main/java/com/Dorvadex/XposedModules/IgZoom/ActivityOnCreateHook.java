package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodHook;

class ActivityOnCreateHook extends XC_MethodHook {

    final IgZoomHook module;

    ActivityOnCreateHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        if (param.thisObject == null) {
            IgZoomHook.logger.logWarning("XPosed error - Activity is null!!!!");
            return;
        }

        // Only the first onCreate in the process does anything. It clears resumeChecked so that the
        // onResume hook runs its one-time checks once.
        if(!IgZoomHook.statusChecked) {
            IgZoomHook.statusChecked = true;
            IgZoomHook.resumeChecked = false;
        } else {
            return;
        }

        IgZoomHook.logger.log(param.thisObject.getClass().getName() + ".onCreate called");
    }
}
