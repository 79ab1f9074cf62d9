// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/** A module class the framework calls when an app's package loads. */
public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
