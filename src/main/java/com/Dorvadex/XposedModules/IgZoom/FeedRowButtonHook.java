/*
 * Runs after a hooked method whose first argument is a view. When that view is the feed row's
 * comment or share button and sits in a RelativeLayout, it asks the module to add a zoom button to
 * that layout. The button's shown state follows the config's enabled and zoom-displayed flags, and
 * errors are logged and swallowed.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XC_MethodHook;

class FeedRowButtonHook extends XC_MethodHook {
    final IgZoomHook module;

    FeedRowButtonHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        String resName;

        try {
            final View button = (View) param.args[0];
            final Context context = button.getContext();

            resName = module.getResourceName(button);
            if (TextUtils.isEmpty(resName)) {
                return;
            }

            // Matching ignores case; any other button, or a view with no resource name, is left
            // alone.
            if (!resName.equalsIgnoreCase("row_feed_button_comment") && !resName.equalsIgnoreCase("row_feed_button_share")) {
                return;
            }

            final ViewParent p = button.getParent();

            if (p instanceof RelativeLayout) {
                final RelativeLayout buttonHost = (RelativeLayout) p;

                module.ensureConfig(false);
                // addZoomButton is still called when the module is disabled; its last argument is
                // false in that case.
                module.addZoomButton(context,buttonHost,IgZoomHook.config.isAppEnabled() && IgZoomHook.config.isZoomDisplayed());
            }
        } catch (Throwable e) {
            IgZoomHook.logger.log("Error in addView method", e);
        }
    }
}
