package com.Dorvadex.XposedModules.IgZoom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.robv.android.xposed.XC_MethodHook;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Hook for touch events.
 *
 * When an IgZoomButton is touched, the IgImageView inside the enclosing RefreshableListView that lies
 * closest above the button is looked up and its url is assigned to the button.
 *
 * For other buttons and image views the parent hierarchy is logged when the status file is present.
 */
class ZoomTouchHook extends XC_MethodHook {
    final IgZoomHook module;

    ZoomTouchHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        super.beforeHookedMethod(param);

        // Only ACTION_DOWN is handled, so the url is assigned once per touch and not again on
        // every move or up event.
        if(((MotionEvent)param.args[0]).getAction() == MotionEvent.ACTION_DOWN) {
            //If the user is touching down
            if (param.thisObject instanceof IgZoomButton) {
                module.logger.info("onTouchEvent - IgZoomButton");
                IgZoomButton button = ((IgZoomButton) param.thisObject);
                //Find the enclosing list
                ViewParent rootList = module.findParentByClassSuffix(button, ".RefreshableListView");
                // Without an enclosing RefreshableListView there is no set of images to search, so
                // the touch is left unchanged.
                if (rootList == null) {
                    module.logger.warn("onTouchEvent - list not found");
                    return;
                }
                ArrayList<View> childViews = module.findViewsByClassSuffix((View) rootList, "IgImageView");
                if (!childViews.isEmpty()) {
                    View imageView = null;
                    int[] buttonScreenArray = new int[2];
                    button.getLocationOnScreen(buttonScreenArray);

                    //Take the last image with a url whose top lies above the button

                    //Sort the list in terms of Screen-based Y.
                    Collections.sort(childViews, new ScreenYComparator(this));
                    //Inspect each
                    for (View v : childViews) {
                        String url = module.getUrlFromView(v);
                        // Views without a url are skipped, so they neither become the match nor
                        // end the search.
                        if (TextUtils.isEmpty(url)) continue;

                        int[] imageScreenArray = new int[2];
                        v.getLocationOnScreen(imageScreenArray);
                        // Only the top edges are compared, so an image that starts above the
                        // button matches even when it reaches below it; an equal Y counts as not
                        // above.
                        if (imageScreenArray[1] < buttonScreenArray[1]) { // it's higher
                            imageView = v;
                        }
                        else { // not above the button, terminate the search
                            break;
                        }
                    }

                    // This is reached when every image with a url starts at or below the button,
                    // or none has a url.
                    if (imageView == null) {
                        module.logger.warn("IgImageView is null after distance resoving - this shouldn't happen");
                        return;
                    }
                    // The url is read again from the chosen view instead of reusing the one found
                    // inside the loop.
                    String url = module.getUrlFromView(imageView);
                    if (TextUtils.isEmpty(url)) {
                        module.logger.warn("Null url");
                        return;
                    }
                    button.setIgUrl(url);
                } else {
                    module.logger.warn("onTouchEvent - IgImageView not found");
                }

            }
            else if (IgZoomHook.config != null && module.hasStatusFile()) {
                if(param.thisObject instanceof ImageButton || param.thisObject instanceof Button || param.thisObject instanceof ImageView) {
                    View v = (View) param.thisObject;
                    String resourceName = module.getResourceName(v);
                    String activity = "NO_ACTIVITY";
                    if(v.getContext() instanceof Activity) activity = v.getContext().getClass().getName();
                    StringBuilder builder = new StringBuilder();
                    builder.append("Activity: "+activity);
                    builder.append("Parents for "+resourceName + " ("+v.getClass().getName()+")");
                    ViewParent parent = v.getParent();
                    while(parent != null) {
                        if(parent instanceof View) {
                            View parentView = (View)parent;
                            // The escaped backslashes put the literal text "\r\n" into the log,
                            // not a real line break.
                            builder.append("\\r\\n"+module.getResourceName(parentView) + " ("+parentView.getClass().getName()+")");
                        }
                        else {
                            // A parent that is not a View, usually the root of the window, is set
                            // apart by a double separator.
                            builder.append("\\r\\n\\r\\n"+parent.getClass().getName());
                        }
                        parent = parent.getParent();
                    }
                    module.logger.info(builder.toString());
                }
            }
        }
    }
}
