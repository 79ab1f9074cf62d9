/*
 * An ImageView that carries an image URL and hands clicks to ZoomButtonClickListener. The URL is
 * either opened through AppUtils.openUrl or passed to this module's MainActivity as the ImageUrl
 * extra. Helper methods read a package's version code and check whether a package is installed,
 * both through the PackageManager.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class IgZoomButton extends ImageView {


    private String _igUrl;
    private String _mediaId;
    private RelativeLayout _parentLayout;

    public IgZoomButton(Context context, Drawable drawable) {
        super(context);

        setImageDrawable(drawable);
        setOnClickListener(new ZoomButtonClickListener(this));
    }

    final int getVersionCode(String packageName){
        // Starts at Integer.MAX_VALUE and keeps it if the lookup throws, for example for a package
        // that is not installed, so a failed lookup compares higher than any real version code.
        int versionCode = Integer.MAX_VALUE;

        try {
            PackageManager pm = getContext().getPackageManager();
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (Throwable e) {
            LogcatLogger logger = new LogcatLogger();
            logger.errorWithException("Error getting ZoomFI version code", e);
        }

        return versionCode;
    }

    final boolean isPackageInstalled(Context context, String packageName){
        // Scans the whole installed-application list and matches names case-insensitively; an
        // empty list gives false.
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo ai : apps){
            if(ai.packageName.equalsIgnoreCase(packageName)){
                return true;
            }
        }

        return false;
    }


    final void showZoomedImage(){
    }

    public String getIgUrl() {
        return _igUrl;
    }

    public void openExternalZoomActivity(){
        AppUtils.openUrl(getContext(), _igUrl);
    }

    public void openInternalZoomActivity(){
        // Clears the IgZoomHook clipboard-service-started flag before launching; the target
        // activity is addressed by explicit package and class name, and the URL travels in the
        // ImageUrl extra that MainActivity.onCreate reads.
        IgZoomHook.setClipboardServiceStarted(false);

        Intent intent = new Intent();

        intent.setComponent(new ComponentName("com.Dorvadex.XposedModules.IgZoom", "com.Dorvadex.XposedModules.IgZoom.MainActivity"));
        Bundle bundle = new Bundle();
        bundle.putString("ImageUrl", _igUrl);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public void setIgUrl(String url) {
        this._igUrl = url;
    }

    public void setIgUrlIfNotSet(String url) {
        // Only the first non-empty URL sticks: a null or empty current value is replaced, and any
        // later call is ignored.
        if (TextUtils.isEmpty(_igUrl)){
            this._igUrl = url;
        }
    }
}
