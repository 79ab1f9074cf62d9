/*
 * Replaces the clipboard's set-clip call so that copying an Instagram post link while IgZoomHook
 * holds a zoom button sends an "IG_PERMALINK" broadcast instead of filling the clipboard. Every
 * path that does not intercept, including any error, calls the original method with the same
 * arguments, so the clipboard works as usual.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;

/**
 * Replace ClipboardManager.setPrimaryClip
 */
class ClipboardInterceptHook extends XC_MethodReplacement {
    final IgZoomHook module;

    ClipboardInterceptHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
        try {
            // ClipData only exists from API 11, so older devices go straight to the original
            // before the argument is cast.
            if (Build.VERSION.SDK_INT < 11) {
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            } else if (IgZoomHook.zoomButton != null) {
                ClipData clipData = (ClipData) param.args[0];
                // The first item whose text matches wins; items with null or empty text are
                // skipped.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    CharSequence clipText = clipData.getItemAt(i).getText();
                    if (TextUtils.isEmpty(clipText)) {
                        continue;
                    }
                    if (clipText.toString().toLowerCase().startsWith("https://instagram.com/p") || clipText.toString().toLowerCase().startsWith("https://www.instagram.com/p")) {
                        IgZoomHook.logger.info("setPrimaryClip Intercepted");
                        Intent intent = new Intent("IG_PERMALINK");
                        // The broadcast pairs the button's image url with the copied post link.
                        intent.putExtra("MEDIA_URL", IgZoomHook.zoomButton.getIgUrl());
                        intent.putExtra("PERMALINK", clipText);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IgZoomHook.zoomButton.getContext().sendBroadcast(intent);
                        // Returning null without calling the original leaves the clipboard
                        // unchanged for this copy.
                        return null;
                    }
                }

                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            } else {
                return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
            }
        } catch (Throwable th) {
            // Any failure, such as a bad cast of the argument, is logged and then handled like a
            // non-matching clip.
            IgZoomHook.logger.error("setPrimaryClip hook error", th);
            return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
        }
    }
}
