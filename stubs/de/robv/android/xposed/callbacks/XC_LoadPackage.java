// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
package de.robv.android.xposed.callbacks;

import android.content.pm.ApplicationInfo;

public class XC_LoadPackage {
    /** What the framework hands to handleLoadPackage for a loading package. */
    public static class LoadPackageParam {
        public String packageName;
        public ApplicationInfo appInfo;
        public ClassLoader classLoader;
    }
}
