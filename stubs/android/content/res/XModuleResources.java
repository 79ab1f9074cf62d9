// Stand-in for the Xposed framework's API (the framework is a host that no registry serves).
package android.content.res;

/** The resources of a module's own APK, read inside a hooked app's process. */
public class XModuleResources extends Resources {
    private XModuleResources(AssetManager assets) {
        super(assets, Resources.getSystem().getDisplayMetrics(), Resources.getSystem().getConfiguration());
    }

    public static XModuleResources createInstance(String modulePath, Resources origRes) {
        AssetManager assets = new AssetManager();
        assets.addAssetPath(modulePath);
        return new XModuleResources(assets);
    }
}
