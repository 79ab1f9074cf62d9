/*
 * Runs before the zoom button's show method and chooses how to open the zoomed image: the internal
 * zoom activity, a permanent-link flow started by clicking the post's options button, or the
 * external zoom activity. The choice follows the official-zoom setting, whether a status file
 * exists, and whether an options button can be found. No path sets a result, so the hooked method
 * itself still runs after this hook.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

class ZoomedImageHook extends XC_MethodHook {
    final IgZoomHook module;

    ZoomedImageHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {

        IgZoomHook.logger.log("showZoomedImage");
        super.beforeHookedMethod(param);

        final IgZoomButton zoomButton = (IgZoomButton) param.thisObject;

        module.ensureConfig(false);

        if (!IgZoomHook.config.isZoomViaOfficialZoom()) {

            IgZoomHook.logger.log("Opening internal zoom activity based on settings");

            // Start internal zoom activity
            zoomButton.openInternalZoomActivity();

        } else {

            IgZoomHook.logger.log("Opening external zoom activity based on settings");

            // If the status file is absent, or no options button is found by either search, the
            // external zoom activity opens directly.
            if (module.hasStatusFile()) {

                View mediaOptionsButton = module.findMediaOptionsButton(zoomButton);

                if (mediaOptionsButton == null) {
                    mediaOptionsButton = module.findStickyHeaderChild(zoomButton);
                }

                if (mediaOptionsButton != null) {
                    IgZoomHook.logger.log("Executing get permanent link flow");

                    // Shared state is reset first. Then the button is stored in the static
                    // zoomButton field and linkFlowStarted is set, both before performClick, so
                    // anything the click triggers already sees them.
                    module.resetState();

                    IgZoomHook.zoomButton = zoomButton;

                    IgZoomHook.linkFlowStarted = true;
                    mediaOptionsButton.performClick();
                    return;
                } else {
                    IgZoomHook.logger.log("Options button not found, probably private user");
                }

            }
            zoomButton.openExternalZoomActivity();
        }
    }

}
