/*
 * Replaces the image view's drawable update. For feed images inside an IgProgressImageView, it
 * lays a zoomable GestureImageView showing the same drawable over the original image. Each call
 * first removes any overlay left by an earlier update. It then checks the class name, the
 * ancestors, the config, the license result and the drawable, and adds a fresh overlay only when
 * all of them pass. Every path then runs the original method with the same arguments, so the app's
 * own update still happens. After an exception, it logs the error and still tries the original.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Dorvadex.XposedModules.IgZoom.GestureImageView.GestureImageView;
import com.Dorvadex.XposedModules.IgZoom.GestureImageView.OrientationMode;

import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;

class IgImageViewUpdateHook extends XC_MethodReplacement {
    final IgZoomHook module;

    IgImageViewUpdateHook(IgZoomHook module) {
        this.module = module;
    }

    protected Object replaceHookedMethod(MethodHookParam param) {
        boolean isTimelineFilter = false;

        try {
            String resourceName;

            // Only classes whose name ends in IgImageView are handled; any other object reaching
            // the hooked method passes straight through.
            if (!param.thisObject.getClass().getName().endsWith("IgImageView")) {
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            final View imageView = (View) param.thisObject;
            ViewParent parent = imageView.getParent();

            ViewParent progressImageView = null;
            // The loop climbs to the root without stopping. progressImageView therefore ends as
            // the outermost matching ancestor, and isTimelineFilter is set if any ancestor is
            // named row_message_media_image.
            while (parent != null) {

                if (parent.getClass().getName().endsWith("IgProgressImageView")) {
                    progressImageView = parent;
                }

                if (parent instanceof View) {
                    resourceName = module.getResourceName((View) parent);
                    if (!TextUtils.isEmpty(resourceName) && resourceName.equalsIgnoreCase("row_message_media_image")) {
                        // Ignore thread container
                        isTimelineFilter = true;
                    }
                }

                parent = parent.getParent();
            }

            if (progressImageView == null) {
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            final ViewGroup rootViewGroup = (ViewGroup) progressImageView;

            GestureImageView gestureImageView = null;

            // Only the first GestureImageView child is found and removed. This runs before the
            // config checks, so turning the feature off also clears an overlay added by an earlier
            // update.
            for (int cnt = 0; cnt < rootViewGroup.getChildCount(); cnt++) {
                View view = rootViewGroup.getChildAt(cnt);
                if (view instanceof GestureImageView) {
                    gestureImageView = (GestureImageView) view;
                    break;
                }
            }

            // If GestureImageView found, remove view
            if (gestureImageView != null) {
                rootViewGroup.removeView(gestureImageView);
            }

            module.ensureConfig(false);

            if (!IgZoomHook.config.isAppEnabled()) {
                if (IgZoomHook.config.isVerboseLog()) {
                    IgZoomHook.logger.log("ImageView.updateDrawable - Module is disabled, ignoring");
                }
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            if (!IgZoomHook.config.isInlineZoomEnabled()) {
                if (IgZoomHook.config.isVerboseLog()) {
                    IgZoomHook.logger.log("ImageView.updateDrawable - Inline zoom is disabled, ignoring");
                }
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            // 2: license not valid, 3: trial expired
            if (IgZoomHook.config.getLastLVResult() == 2 || IgZoomHook.config.getLastLVResult() == 3) {
                if (IgZoomHook.config.isVerboseLog()) {
                    IgZoomHook.logger.log("updateDrawable - Trial expired or license is not valid");
                }
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            // Direct-message images are skipped only after the removal above, so any overlay they
            // had is already gone.
            if (isTimelineFilter) {
                if (IgZoomHook.config.isVerboseLog()) {
                    IgZoomHook.logger.log("ImageView.updateDrawable - thread container, ignoring");
                }
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            Drawable imageDrawable = (Drawable) param.args[0];

            // If drawable not found, do not add image view
            if (imageDrawable == null) {
                // A null drawable leaves no overlay, because the old one was removed above.
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }

            final GestureImageView zoomImageView = new GestureImageView(imageView.getContext());

            zoomImageView.setScaleType(ImageView.ScaleType.CENTER);

            zoomImageView.setIgnoreSquareCalculationInScale(false);
            zoomImageView.setOrientationMode(OrientationMode.SquareOrLandscape);

            zoomImageView.setForceFitToBounds(true);

                /* Double tap zoom scale */
            zoomImageView.setDoubleTapScale(2.0f);

                /*
                 * Avoid scrolling the container vertically while GestureImageView is being scrolled.
                 */
            zoomImageView.setSuspendContainerScrollX(false);
            zoomImageView.setSuspendContainerScrollY(true);

            // The adapter routes taps and single-finger touches back to the feed's media view.
            zoomImageView.setGestureListener(new GestureListenerAdapter(this, zoomImageView));

            // The overlay is added as the last child and fills the progress view, so with the
            // default drawing order it is drawn above the original image.
            rootViewGroup.addView(zoomImageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));

            // The overlay and the original view are given the same Drawable object.
            zoomImageView.setImageDrawable(imageDrawable);

            return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
        }
        catch (Throwable ex) {
            IgZoomHook.logger.log("IgImageView.updateDrawable error", ex);

            try {
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            } catch (Throwable ignored) {
            }
        }
        // Null is reached only when both the handling above and the fallback call to the original
        // method threw.
        return null;
    }

}
