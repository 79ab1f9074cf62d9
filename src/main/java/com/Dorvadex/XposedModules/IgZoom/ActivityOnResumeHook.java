/*
 * After an activity resumes, reloads the config and, if the module is enabled, sends at most one
 * license or feature notification broadcast per process. The one-shot gate is the static
 * resumeChecked flag, which the onCreate hook clears when the first activity is created. The
 * broadcast is chosen from the last license result and from stored flags saying whether each
 * notice was already shown. Any exception is logged and not thrown back into the hooked app.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.app.Activity;

import de.robv.android.xposed.XC_MethodHook;

class ActivityOnResumeHook extends XC_MethodHook {
    final IgZoomHook module;

    ActivityOnResumeHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        try {

            // The config has to be loaded here, because every check below reads it.
            module.ensureConfig(true);

            // A disabled module returns before resumeChecked is set, so the notifications can
            // still run on a later resume once the module is enabled.
            if(!IgZoomHook.config.isAppEnabled()) {
                if (IgZoomHook.config.isVerboseLog()) {
                    IgZoomHook.logger.log("Activity.onResume - Module is disabled, ignoring");
                }
                return;
            }

            // resumeChecked limits the notifications below to one pass per process, after the reset
            // in the onCreate hook.
            if(IgZoomHook.resumeChecked) {
                return;
            }

            IgZoomHook.resumeChecked = true;
            IgZoomHook.logger.log(param.thisObject.getClass().getName() + ".onResume called");

            final Activity activity = (Activity) param.thisObject;

            // 3: trial expired, 2: license not valid
            if (IgZoomHook.config.getLastLVResult() == 3) {

                if(!IgZoomHook.config.isInlineZoomFeatureTrialExpiredShown()) {
                    IgZoomHook.logger.log("License expired, notifying app");
                    module.broadcastAction(activity, "IG_ZOOM_TRIAL_EXPIRED_ACTION");
                }
            } else if (IgZoomHook.config.getLastLVResult() == 2) {

                if(!IgZoomHook.config.isLicenseNotValidShown()) {
                    IgZoomHook.logger.log("License is not valid, notifying app");
                    module.broadcastAction(activity, "IG_LICENSE_NOT_VALID_ACTION");
                }
            } else if (!IgZoomHook.config.isInlineZoomFeatureIntroduced()) {
                // The introduction is sent only when the result is neither 2 nor 3; for example, a
                // result of 3 with the expired notice already shown sends nothing at all, not the
                // introduction.
                module.broadcastAction(activity, "IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION");
            }
        } catch (Throwable e) {
            IgZoomHook.logger.log("Error in onResume hook", e);
        }
    }
}
