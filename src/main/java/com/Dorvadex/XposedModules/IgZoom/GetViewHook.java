/*
 * After getView returns a view, this records the view's position and binds the url of the adapter
 * item at that position to it. It also shows or hides the zoom control depending on whether the
 * item has a photo field. Errors are logged and swallowed so getView's result stays unchanged.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;
import android.widget.Adapter;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Records the list position of each view returned by getView and binds the url of the adapter item to it
 */
class GetViewHook extends XC_MethodHook {
    final IgZoomHook module;

    GetViewHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        if(param.getResult() != null) {
            try {
                View convertView = (View) param.getResult();
                int position = (Integer) param.args[0];
                // Views are keyed by hashCode, so a recycled view's entry is overwritten with its
                // new position.
                IgZoomHook.viewPositions.put(convertView.hashCode(), position);
                Adapter adapter = (Adapter) param.thisObject;
                Object item = adapter.getItem(position);
                String url = module.getItemUrl(item);
                module.bindUrlToView(convertView, url);
                module.setZoomVisibility(convertView, module.hasPhotoField(item));
            } catch (Throwable th) {
                IgZoomHook.logger.error("Error in getView hook", th);
            }
        }
    }
}
