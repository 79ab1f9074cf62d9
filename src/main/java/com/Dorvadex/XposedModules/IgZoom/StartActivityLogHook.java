/*
 * Before the hooked start-activity call runs, logs its first argument plus the action and all
 * extras of the Intent in its second argument as one message. The hook has no try/catch.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Intent;

import java.util.Set;

import de.robv.android.xposed.XC_MethodHook;

class StartActivityLogHook extends XC_MethodHook {

    final IgZoomHook module;

    StartActivityLogHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {

        super.beforeHookedMethod(param);

        // The second argument is cast to Intent and used without a null check.
        final Intent it = (Intent)param.args[1];

        StringBuilder sb = new StringBuilder();
        sb.append("startActivity, id: ");

        sb.append(param.args[0]);
        sb.append(", Intent (" + it.getAction() + "):");

        // getExtras returns null when the Intent has no extras, and then only the header is
        // logged.
        if (it.getExtras() != null) {
            final Set<String> set = it.getExtras().keySet();
            for (String key : set) {
                sb.append("\\r\\n" + key + " = " + it.getExtras().get(key));
            }
        }
        IgZoomHook.logger.log(sb.toString());
    }
}
