package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;

/**
 * Replacement that opens the external zoom activity when the link flow runs and no menu entry was picked
 */
class OpenZoomReplacement extends XC_MethodReplacement {
    final IgZoomHook module;

    OpenZoomReplacement(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
        if (!IgZoomHook.linkFlowStarted) {
            XposedBridge.invokeOriginalMethod(param.method, param.thisObject, null);
        }
        else {
            // A clickedIndex of -1 means no Copy Share URL entry was recorded, so the external
            // zoom view opens directly; this assumes zoomButton is set.
            if(IgZoomHook.clickedIndex == -1) {
                IgZoomHook.zoomButton.openExternalZoomActivity();
                module.resetState();
            }
            else {
                //The copy share URL entry was found, let Instagram handle it
                if(param.thisObject != null && param.thisObject.getClass().getName().toLowerCase().contains("instagram")) {
                    XposedBridge.invokeOriginalMethod(param.method, param.thisObject, null);
                }
            }


        }

        return null;
    }
}
