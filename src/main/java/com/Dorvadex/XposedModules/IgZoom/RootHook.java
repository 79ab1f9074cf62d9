/*
 * Xposed entry point that forwards both the zygote-init and package-load callbacks to one
 * IgZoomHook instance, created with this object and shared by both calls.
 */
package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class RootHook implements  IXposedHookLoadPackage, IXposedHookZygoteInit {
    private IgZoomHook _igHook = new IgZoomHook();

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
      _igHook.handleLoadPackage(lpparam);
    }

    @Override
    public void initZygote(IXposedHookZygoteInit.StartupParam startupParam) {
      _igHook.initZygote(startupParam);
    }
}
