// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
package de.robv.android.xposed;

/** A module class the framework calls once, before any app's package loads. */
public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    class StartupParam {
        /** Path of the module's APK. */
        public String modulePath;
    }
}
