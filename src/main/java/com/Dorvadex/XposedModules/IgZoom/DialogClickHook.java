/*
 * While the link flow runs, this scans the hooked call's arguments after it returns. A
 * CharSequence array gives the position of the "Copy Share URL" entry in clickedIndex. An
 * OnClickListener is stored and, once DialogTrackHook has recorded a dialog and that position is
 * known, is clicked at once.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Tracks the position of the Copy Share URL option in the dialog menu and clicks it once the listener is known
 */
class DialogClickHook extends XC_MethodHook {
    final IgZoomHook module;

    DialogClickHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        if(IgZoomHook.linkFlowStarted && param != null && param.args != null) {
            for(Object arg : param.args) {
                if (arg instanceof CharSequence[]) {
                    for (int i = 0; i < ((CharSequence[]) arg).length; i++) {
                        CharSequence cs = ((CharSequence[]) arg)[i];
                        if (cs != null) {
                            // The match ignores case; if the entry appears twice, the later index
                            // is kept.
                            if (cs.toString().equalsIgnoreCase("Copy Share URL")) {
                                IgZoomHook.clickedIndex = i;
                            }
                        }
                    }
                }
                else if(arg != null && arg instanceof DialogInterface.OnClickListener) {
                    IgZoomHook.clickListener = (DialogInterface.OnClickListener) arg;
                    // clickedIndex of -1 means the entry was not seen, so no click is made.
                    if(IgZoomHook.dialog != null && IgZoomHook.clickedIndex != -1) {
                        IgZoomHook.clickListener.onClick(IgZoomHook.dialog, IgZoomHook.clickedIndex);
                    }
                }
            }
        }
    }
}
