/*
 * Installs Xposed hooks into two kinds of process and provides the helpers those hooks call back
 * into. initZygote stores the module APK path and loads preferences. handleLoadPackage then works
 * by package: for the companion package it hooks three methods on the first class implementing
 * OnPrimaryClipChangedListener. For any package whose name contains "instagram" it hooks framework
 * view, activity, dialog, toast and clipboard methods, plus matching adapter and dialog classes
 * found by listing the APK's dex entries. Each hook object gets this instance as owner and uses
 * the helpers here: view-tree searches, reflective field reads, synthetic taps and zoom-button
 * insertion. Shared state lives in static fields: the flow fields cleared by resetState, the
 * lazily loaded config, reflective caches, and a status file on external storage.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.XModuleResources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Dorvadex.XposedModules.IgZoom.GestureImageView.GestureImageView;

import dalvik.system.DexFile;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class IgZoomHook implements IXposedHookLoadPackage, IXposedHookZygoteInit {

    /**
     * Set once in initZygote and read by addZoomButton to build module resources, so addZoomButton
     * relies on initZygote having run first.
     */
    private static String modulePath = null;
    private static final String[] frameLayoutNames = new String[]{"SquareFrameLayout", "MediaFrameLayout"};

    private static Hashtable classCache = new Hashtable();

    /**
     * Runs once in the zygote before app processes fork, so the path stored here is visible in
     * every hooked process. Preference loading errors are logged rather than rethrown, so zygote
     * startup goes on.
     */
    @Override
    public void initZygote(IXposedHookZygoteInit.StartupParam param) {
        modulePath = param.modulePath;

        try {
            SettingsStore.getXposedPreferences();
        } catch (Throwable ex) {
            new Logger().errorWithException("Error in initZygote", ex);
        }
    }

    @Override
    /**
     * This method runs inside Xposed context for each loaded process
     */
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) {
        // The match on the companion package is exact but ignores case. appInfo must be present
        // because getClassesOfPackage reads its sourceDir.
        if (lpparam != null && !TextUtils.isEmpty(lpparam.packageName) && lpparam.appInfo != null &&
                lpparam.packageName.equalsIgnoreCase("com.Dorvadex.ZoomFI")) {
            String[] allClasses = getClassesOfPackage(lpparam.appInfo);
            for (String className : allClasses) {
                try {
                    Class clipboardListener = ClipboardManager.OnPrimaryClipChangedListener.class;
                    // Loading can fail for a single class, so each name is tried in its own catch
                    // and the scan goes on with the next one.
                    Class loadedClass = lpparam.classLoader.loadClass(className);
                    // Only the first class implementing the clipboard listener is hooked, because
                    // the break after the three hooks ends the scan. If any findAndHookMethod
                    // throws, the break is skipped, the error is logged and later classes are
                    // still tried.
                    if (clipboardListener.isAssignableFrom(loadedClass)) {
                        logger.debug("Hooking to ZoomFi in " + className);
                        // Handshake with ZoomFI
                        XposedHelpers.findAndHookMethod(loadedClass, "onPrimaryClipChanged", new ZoomFiHandshakeHook(this));

                        XposedHelpers.findAndHookMethod(loadedClass, "start", new EnableZoomHook(this));
                        XposedHelpers.findAndHookMethod(loadedClass, "dispose", new DisableZoomHook(this));
                        break;
                    }
                } catch (Throwable e) {
                    logger.errorWithException("Error hooking to ZoomFI", e);
                }
            }
        }

        // We only need to deal with Instagram for the next hooks
        if (lpparam != null && !TextUtils.isEmpty(lpparam.packageName) && lpparam.packageName.toLowerCase().contains("instagram")) {
            logger.debug("Hooking Instagram");

            // These nine hooks share one try. A throw from one of them leaves the hooks after it
            // uninstalled, while those before it stay active.
            try {
                XposedHelpers.findAndHookMethod(IgZoomButton.class, "showZoomedImage", new ZoomedImageHook(this));
                XposedHelpers.findAndHookMethod(ImageView.class, "setImageDrawable", Drawable.class, new IgImageViewUpdateHook(this));
                XposedHelpers.findAndHookMethod(ViewGroup.class, "addView", View.class, int.class, ViewGroup.LayoutParams.class, new FeedRowButtonHook(this));
                XposedHelpers.findAndHookMethod(Activity.class, "onCreate", Bundle.class, new ActivityOnCreateHook(this));
                XposedHelpers.findAndHookMethod(LocalActivityManager.class, "startActivity", String.class, Intent.class, new StartActivityLogHook(this));
                XposedHelpers.findAndHookMethod(Activity.class, "onResume", new ActivityOnResumeHook(this));
                XposedHelpers.findAndHookMethod(View.class, "onTouchEvent", MotionEvent.class, new ZoomTouchHook(this));
                XposedHelpers.findAndHookMethod(Activity.class, "onDestroy", new ResetFlagsHook(this));

                XposedHelpers.findAndHookMethod(ClipboardManager.class, "setPrimaryClip", ClipData.class, new ClipboardInterceptHook(this));
            } catch (Throwable e) {
                logger.errorWithException("Error hooking to Instagram", e);
            }

            // Hook toasts being shown
            XposedHelpers.findAndHookMethod(Toast.class, "show", new ZoomToggleReplacement(this));

            // Hook dialogs being shown
            XposedHelpers.findAndHookMethod(Dialog.class, "show", new OpenZoomReplacement(this));

            // Attach to all other non-native dialog methods
            Method[] dialogMethods = Dialog.class.getDeclaredMethods();
            for (Method dialogMethod : dialogMethods) {
                if (!dialogMethod.getName().equalsIgnoreCase("show") &&
                        !Modifier.isNative(dialogMethod.getModifiers())) {
                    XposedBridge.hookAllMethods(Dialog.class, dialogMethod.getName(), new DialogTrackHook(this));
                }
            }

            // Go through all classes of the package to hook the getView method of adapters
            // and the methods of the dialog classes
            String[] allClasses = getClassesOfPackage(lpparam.appInfo);
            for (String className : allClasses) {
                // Only classes with "instagram" in their name are inspected, and those under the
                // c2dm package are skipped.
                if (className.toLowerCase().contains("instagram") && !className.toLowerCase().startsWith("com.instagram.android.c2dm.")) {
                    try {
                        Class loadedClass = lpparam.classLoader.loadClass(className);

                        // Ignore abstract or native classes and interfaces
                        if (!Modifier.isAbstract(loadedClass.getModifiers()) &&
                                !Modifier.isNative(loadedClass.getModifiers()) &&
                                !Modifier.isInterface(loadedClass.getModifiers())) {

                            // An adapter is hooked only if it declares its own concrete
                            // getView(int, View, ViewGroup). Adapters that only inherit getView
                            // are skipped, so each implementation is hooked once, in the class
                            // that defines it.
                            if (Adapter.class.isAssignableFrom(loadedClass) && hasGetViewMethod(loadedClass)) {
                                XposedHelpers.findAndHookMethod(loadedClass, "getView", int.class, View.class, ViewGroup.class, new GetViewHook(this));
                            } else if (className.toLowerCase().startsWith("com.instagram.ui.dialog")) {
                                HashSet<String> inspectedMethods = new HashSet<String>();
                                // getMethods returns public methods, inherited ones included, and
                                // overloads share a name. hookAllMethods already hooks every
                                // overload of a name, so the set keeps each name from being hooked
                                // twice.
                                Method[] methods = loadedClass.getMethods();

                                // Hook every non-native method name once
                                for (Method eachMethod : methods) {
                                    if (!Modifier.isNative(eachMethod.getModifiers()) && !inspectedMethods.contains(eachMethod.getName())) {
                                        inspectedMethods.add(eachMethod.getName());
                                        XposedBridge.hookAllMethods(loadedClass, eachMethod.getName(), new DialogClickHook(this));
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        logger.errorWithException("Error inspecting class " + className, e);
                    }
                }
            }
        }
    }

    /**
     * Any existing IgZoomButton in the container is always removed. A new button is added only when
     * add is true. The method returns the new button, or null when none is added.
     */
    final IgZoomButton addZoomButton(Context context, RelativeLayout container, boolean add) {
        IgZoomButton result = null;

        // Find if we have the dynamically added zoom button
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            if (child instanceof IgZoomButton) {
                result = (IgZoomButton) child;
                break;
            }
        }

        if (result != null) {
            // We always remove an existing zoom button
            container.removeView(result);
            // Cleared so the add branch below always builds a fresh button; with add false the
            // method returns null.
            result = null;
        }

        if (result == null && add) {
            // Resources come from the module APK at modulePath, not from the host app, so the
            // drawable id refers to the module's own resources.
            XModuleResources resources = XModuleResources.createInstance(modulePath, null);
            result = new IgZoomButton(context, resources.getDrawable(R.drawable.ic_arrow_expand_grey_2));

            // The zoom button is added either after the "like" button or after the "share" button
            int position = 1;
            if (hasShareButton(container, context)) {
                position = 2;
            }

            // We assume expand arrow and like buttons are identical in size, so take like button dimensions to expand arrow
            View likeButton = container.getChildAt(position);

            // We need to generate a new layout param with absolute dimensions
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(likeButton.getLayoutParams().width, likeButton.getLayoutParams().height);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, likeButton.getId());

            // Adjust margins if they exist
            if (likeButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams likeButtonParams = (RelativeLayout.LayoutParams) likeButton.getLayoutParams();
                layoutParams.setMargins(likeButtonParams.leftMargin, likeButtonParams.topMargin, likeButtonParams.rightMargin, likeButtonParams.bottomMargin);
            }

            // Copy padding of like button
            result.setPadding(likeButton.getPaddingLeft(), likeButton.getPaddingTop(), likeButton.getPaddingRight(), likeButton.getPaddingBottom());

            // Let's add the button
            container.addView(result, layoutParams);

            // Logs the first addition in the process. Later additions are logged only when config
            // exists and verbose logging is on.
            if (!buttonAdded || (config != null && config.isVerboseLog())) {
                buttonAdded = true;
                logger.debug("Zoom button added");
            }
        }

        return result;
    }

    /**
     * Shared by every view: once found from the first view examined, the same Field is reused for
     * all later views, whatever their class.
     */
    private static Field urlField = null;

    /**
     * Looks only at String fields declared by the view's own class and takes the first whose
     * current value contains "http" in any case. When none matches, every String field name and
     * value is logged and urlField stays null, so the next call scans again.
     */
    private Field findUrlField(Object urlView) {
        if (urlField == null) {
            try {
                // We had better log all string properties to see the actual url
                StringBuilder builder = new StringBuilder();
                builder.append(urlView.hashCode() + " fields for debug:");

                for (Field field : urlView.getClass().getDeclaredFields()) {
                    if (field.getType() == String.class) {
                        field.setAccessible(true);
                        Object urlValue = field.get(urlView);

                        builder.append("\\r\\n" + field.getName() + " = " + urlValue);

                        // We can say its a url by looking for http in the url string - very simple
                        if (urlValue != null && urlValue.toString().toLowerCase().contains("http")) {
                            logger.debug("Found url field based on value: " + urlValue);

                            urlField = field;
                            break;
                        }
                    }
                }


                if (urlField == null) {
                    logger.debug(builder.toString());
                    logger.error("Could not find url field");
                }
            } catch (Throwable ex) {
                logger.errorWithException("Error finding url field", ex);
            }
        }
        return urlField;
    }

    private static Method cachedGetMethod = null;
    /**
     * Static state shared by the hooks for the dialog and link flow; resetState sets all five back
     * to these starting values.
     */
    static Dialog dialog = null;
    static int clickedIndex = -1;
    static DialogInterface.OnClickListener clickListener = null;
    static boolean linkFlowStarted = false;
    static IgZoomButton zoomButton = null;
    static LogcatLogger logger = new LogcatLogger();

    /**
     * Depth-first and pre-order: a view is added before its descendants, so the list follows the
     * order of the tree. A null view yields an empty list rather than null.
     */
    private ArrayList findViewsMatching(View view, ViewFilter filter) {
        if (view == null) {
            return new ArrayList<View>();
        } else {
            ArrayList<View> result = new ArrayList<View>();

            if (filter.accepts(view)) {
                // Add the view itself if it matches
                result.add(view);
            }


            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    ArrayList<View> possibleResult = findViewsMatching(viewGroup.getChildAt(i), filter);
                    if (!possibleResult.isEmpty()) {
                        result.addAll(possibleResult);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Private and only ever set to true, so after the first insertion the log line depends on the
     * verbose setting alone.
     */
    private static boolean buttonAdded = false;

    /**
     * Sends a broadcast with the given action and the name of the context's class
     */
    void broadcastAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("activity", context.getClass().getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.sendBroadcast(intent);
    }

    /**
     * Changes the visibility of the zoom button
     *
     * @param view Downloaded image view
     */
    void setZoomVisibility(View view, boolean visible) {
        // Loads the settings on first use; a reload happens only through ensureConfig(true).
        ensureConfig(false);

        // When the setting to show zoom on video is on, visibility and zoom state are left
        // unchanged.
        if (!config.isZoomDisplayedOnVideo()) {
            // We find the zoom button and hide or show it
            View zoomButton = findViewByClassSuffix(view, "IgZoomButton");

            if (zoomButton != null) {
                zoomButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            // we also make sure the image is not zoomed in
            View actualImage = findViewByClassSuffix(view, "GestureImageView");

            if (actualImage != null && actualImage instanceof GestureImageView) {
                ((GestureImageView) actualImage).setIsZoomSuspended(!visible);
            }
        }
    }

    /**
     * This method logs the view tree when a long click happens so a developer can find the views and the potential targets
     */
    void logLongPress(GestureImageView view) {
        Activity activity = null;

        if (view.getContext() instanceof Activity) {
            activity = (Activity) view.getContext();
        }

        String activityName = activity != null ? activity.getClass().getName() : "NO_ACTIVITY";

        StringBuilder builder = new StringBuilder("GestureImageView long pressed, activity: " + activityName + "\\r\\nParents:");

        // Lists every ancestor class name from the direct parent up to the root. It then lists the
        // simple class names of all children of the direct parent, the view itself included.
        ViewParent parent = view.getParent();

        while (parent != null) {
            builder.append(" " + parent.getClass().getName());
            parent = parent.getParent();
        }

        parent = view.getParent();

        if (parent instanceof ViewGroup) {
            builder.append("\\r\\nBrothers:");
            ViewGroup parentGroup = (ViewGroup) parent;

            for (int index = 0; index < parentGroup.getChildCount(); index++) {
                View sibling = parentGroup.getChildAt(index);

                builder.append(" " + (sibling == null ? "NULL" : sibling.getClass().getSimpleName()));
            }
        }

        logger.debug(builder.toString());

        ViewParent refreshable;
        // Finds the nearest ancestor whose class name ends with ".RefreshableListView". If there
        // is none, refreshable is null, findViewsMatching returns an empty list, and both error
        // lines are logged.
        refreshable = findParentByClassSuffix(view, ".RefreshableListView");

        if (refreshable == null) {
            logger.error("RefreshableListView not found");
        }

        // Look for the zoom button below the list
        ArrayList buttons = findViewsMatching((View) refreshable, new IgZoomButtonFilter(this));

        if (buttons.isEmpty()) {
            logger.error("Zoom button not found");
        } else {
            logger.debug("Zoom button found");
        }
    }


    static boolean statusChecked = false;
    static boolean resumeChecked = false;

    /**
     * Makes the ".status" file in a folder under external storage exist exactly when started is
     * true, creating the folder if needed. When the file already matches, nothing changes.
     * hasStatusFile checks the same path, and failures are logged, not rethrown.
     */
    public static void setClipboardServiceStarted(boolean started) {
        try {
            File storageDirectory = Environment.getExternalStorageDirectory();
            File directory = new File(storageDirectory, "/Zoom For Instagram".replace("/", ""));

            if (!directory.exists())
                directory.mkdir();

            File status = new File(directory, ".status");

            if (status.exists() && !started)
                status.delete();
            else if (!status.exists() && started)
                status.createNewFile();
        } catch (Throwable ex) {
            logger.errorWithException("Error in setIsClipboardServiceStarted", ex);
        }
    }

    /**
     * True when any direct child's resource entry name equals row_feed_button_share, ignoring
     * case. getResourceEntryName throws for an id with no entry, and the try wraps the whole loop,
     * so such a child before the share button ends the scan with false.
     */
    private boolean hasShareButton(RelativeLayout container, Context context) {
        boolean result = false;

        try {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                String resourceName = context.getResources().getResourceEntryName(view.getId());

                if (!TextUtils.isEmpty(resourceName) && resourceName.equalsIgnoreCase("row_feed_button_share")) {
                    result = true;
                    break;
                }
            }
        } catch (Throwable ex) {
            logger.errorWithException("Error determining if share button exists", ex);
        }

        return result;
    }

    /**
     * Requires an exact signature: a concrete method named getView with parameters (int, View,
     * ViewGroup), declared in this very class. Overloads with other parameters or inherited
     * versions do not count.
     */
    private boolean hasGetViewMethod(Class classToCheck) {
        try {
            Method[] methods = classToCheck.getDeclaredMethods();

            for (Method method : methods) {
                if (method.getName().equals("getView") &&
                        !Modifier.isAbstract(method.getModifiers()) &&
                        method.getParameterTypes() != null &&
                        method.getParameterTypes().length == 3 &&
                        method.getDeclaringClass() == classToCheck &&
                        int.class == method.getParameterTypes()[0] &&
                        View.class == method.getParameterTypes()[1] &&
                        ViewGroup.class == method.getParameterTypes()[2]) {
                    return true;
                }
            }
        } catch (Throwable ex) {
            logger.errorWithException("Error finding getView method in class " + classToCheck.getName(), ex);
        }

        return false;
    }

    /**
     * Lists class names from the APK at appInfo.sourceDir through DexFile. It never returns null:
     * a null appInfo gives an empty array, and on an error the names collected so far are
     * returned. The DexFile is closed even when enumeration fails.
     */
    private String[] getClassesOfPackage(ApplicationInfo appInfo) {
        String[] result = null;

        if (appInfo == null) {
            logger.debug("Null app info, ignoring");
            result = new String[0];
        } else {
            ArrayList classes = new ArrayList<String>();

            try {
                String packagePath = appInfo.sourceDir;
                DexFile dex = new DexFile(packagePath);

                try {
                    Enumeration<String> entries = dex.entries();

                    while (entries.hasMoreElements()) {
                        String clazz = entries.nextElement();
                        classes.add(clazz);
                    }
                } finally {
                    dex.close();
                }
            } catch (Throwable ex) {
                logger.errorWithException("Error in getClassesOfPackage", ex);
            }

            result = toStringArray(classes);
        }

        return result;
    }

    /**
     * Copies the raw list into a String array; every element must be a String or the cast throws.
     */
    private String[] toStringArray(ArrayList classes) {
        String[] result = new String[classes.size()];

        for (int i = 0; i < classes.size(); i++) {
            result[i] = (String) classes.get(i);
        }

        return result;
    }

    /**
     * Finds the first view in the tree whose class name ends with the given suffix
     */
    private View findViewByClassSuffix(View view, String classSuffix) {
        if (view == null) {
            return null;
        } else {
            // A view is checked before its children, and children in index order, so the first
            // match in depth-first pre-order wins. A matching ViewGroup is returned without
            // looking inside it.
            if (view.getClass().getName().endsWith(classSuffix)) {
                return view;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View possibleResult = findViewByClassSuffix(viewGroup.getChildAt(i), classSuffix);
                    if (possibleResult != null) {
                        return possibleResult;
                    }
                }

                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Walks up to the nearest ancestor whose class name ends with ".StickyHeaderListView", then
     * returns the first view under it that MediaOptionButtonFilter accepts, in depth-first order.
     * Returns null when either search finds nothing.
     */
    View findStickyHeaderChild(IgZoomButton button) {
        ViewParent parentList = findParentByClassSuffix(button, ".StickyHeaderListView");

        if (parentList == null) {
            logger.error("StickyHeaderListView not found");
        } else {
            ArrayList buttons = findViewsMatching((View) parentList, new MediaOptionButtonFilter(this));
            View buttonView = buttons.isEmpty() ? null : (View) buttons.get(0);

            return buttonView;
        }

        return null;
    }

    /**
     * Reads the url string held by a field of the view
     */
    String getUrlFromView(View view) {
        String url = null;
        // Reuses the cached field once it is set. The field belongs to the class of the first view
        // probed, so reading it from a view of another class throws; that is caught and gives a
        // null url.
        urlField = findUrlField(view);

        if (urlField == null) {
            logger.error("Error getting url field");
        } else {
            try {
                Object urlObject = urlField.get(view);
                // A value that is not a String also gives null.
                url = urlObject != null && urlObject instanceof String ? (String) urlObject : null;
            } catch (Throwable ex) {
                logger.errorWithException("Error getting url value", ex);
            }
        }

        return url;
    }

    /**
     * Reads the url held by an adapter item: its first String field whose value contains "http"
     */
    String getItemUrl(Object item) {
        if (item != null) {
            // Unlike getUrlFromView, nothing is cached: the item's own declared String fields are
            // scanned on every call, and a field that cannot be read is logged and skipped. Field
            // order is whatever getDeclaredFields returns, which the platform does not fix.
            for (Field field : item.getClass().getDeclaredFields()) {
                try {
                    if (field.getType() == String.class) {
                        field.setAccessible(true);
                        Object value = field.get(item);

                        if (value != null && value.toString().toLowerCase().contains("http")) {
                            return (String) value;
                        }
                    }
                } catch (Throwable ex) {
                    logger.errorWithException("Error getting item url", ex);
                }
            }
        }

        return null;
    }

    /**
     * Gives the url to each zoom button in the row that has none yet
     */
    void bindUrlToView(View view, String url) {
        for (Object button : findViewsMatching(view, new IgZoomButtonFilter(this))) {
            ((IgZoomButton) button).setIgUrlIfNotSet(url);
        }
    }

    /**
     * True when any field declared by the object's class, of any type, prints exactly "PHOTO"
     * after trimming, for example an enum constant named PHOTO; case matters. Fields that cannot
     * be read are skipped silently, and null input gives false.
     */
    boolean hasPhotoField(Object mediaOptions) {
        if (mediaOptions != null) {
            for (Field field : mediaOptions.getClass().getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object tag = field.get(mediaOptions);

                    if (tag != null && tag.toString().trim().equals("PHOTO")) {
                        return true;
                    }
                } catch (Throwable ex) {
                }
            }
        }

        return false;
    }

    /**
     * Returns "NULL" for a null view and otherwise the resource entry name of its id. It returns
     * "N/A" when the lookup throws, as it does for an id with no resource entry.
     */
    final String getResourceName(View view) {
        String result = "N/A";

        try {
            if (view == null) {
                result = "NULL";
            } else {
                result = view.getContext().getResources().getResourceEntryName(view.getId());
            }
        } catch (Throwable ex) {
        }

        return result;
    }

    /**
     * Finds all views in the tree whose class name ends with the given suffix
     */
    final ArrayList findViewsByClassSuffix(View view, String classSuffix) {
        if (view == null) {
            return new ArrayList();
        } else {
            ArrayList result = new ArrayList();

            // Same pre-order traversal as findViewsMatching, so matches come in tree order and
            // nested matches are all included.
            if (view.getClass().getName().endsWith(classSuffix)) {
                result.add(view);
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    ArrayList possibleResult = findViewsByClassSuffix(viewGroup.getChildAt(i), classSuffix);
                    if (!possibleResult.isEmpty()) {
                        result.addAll(possibleResult);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Takes the first ancestor that is a ViewGroup, which is the direct parent for any view inside
     * a layout, and treats it as a RelativeLayout. It returns that layout's first direct child
     * whose class name ends with "MediaOptionsButton". Deeper descendants are not searched, and
     * the result is null when no child matches.
     */
    final View findMediaOptionsButton(View zoomButton) {
        View result = null;
        ViewParent parent = zoomButton.getParent();
        RelativeLayout mediaOptions = null;

        // Find the nearest parent layout, which holds the post options buttons
        while (parent != null) {
            if (parent instanceof ViewGroup) {
                mediaOptions = (RelativeLayout) parent;
                break;
            } else {
                parent = parent.getParent();
            }
        }

        if (mediaOptions != null) {
            for (int i = 0; i < mediaOptions.getChildCount(); i++) {
                result = mediaOptions.getChildAt(i);
                String name = result.getClass().getName();

                if (name.endsWith("MediaOptionsButton")) {
                    return result;
                }
            }

            // Reset because result still holds the last child examined when no match was found.
            result = null;
        }

        return result;
    }

    /**
     * Returns the nearest ancestor whose class name ends with the suffix. It returns null when the
     * walk reaches the top without a match, including when the view has no parent.
     */
    final ViewParent findParentByClassSuffix(View view, String classSuffix) {
        ViewParent parentList = view.getParent();

        while (parentList != null) {
            if (parentList.getClass().getName().endsWith(classSuffix)) {
                break;
            }

            parentList = parentList.getParent();
        }

        return parentList;
    }

    /**
     * Reads settings once per process unless force is true; setZoomVisibility calls it with false.
     */
    final void ensureConfig(boolean force) {
        if (config == null || force) {
            config = SettingsStore.forXposed();
        }
    }

    static SettingsStore config;

    /**
     * Checks the same file that setClipboardServiceStarted creates or deletes, so it reports
     * whether that method was last called with true.
     */
    final boolean hasStatusFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        File directory = new File(sdcard, "/Zoom For Instagram".replace("/", ""));

        return new File(directory, ".status").exists();
    }

    /**
     * Restores the five static flow fields to the values they start with.
     */
    final void resetState() {
        dialog = null;
        clickedIndex = -1;
        clickListener = null;
        linkFlowStarted = false;
        zoomButton = null;
    }


    static final Hashtable viewPositions = new Hashtable();

    /**
     * Reads the listener set through setOnTouchListener from View's internal listener holder,
     * using getListenerField. Returns null when none is set or reflection fails.
     */
    public View.OnTouchListener getOnTouchListener(View view) {
        View.OnTouchListener result = null;
        Object mOnTouchListener = getListenerField(view, "mOnTouchListener");

        if (mOnTouchListener != null && mOnTouchListener instanceof View.OnTouchListener) {
            result = (View.OnTouchListener) mOnTouchListener;
        }

        return result;
    }

    /**
     * Sends a synthetic down then up event at (x, y). With checkTouch it goes to the view's
     * OnTouchListener, skipped if there is none, and without it to onTouchEvent. downHandled holds
     * the down result and upHandled the up result.
     */
    public ZoomFlags dispatchTouch(View view, float x, float y, boolean checkTouch) {
        ZoomFlags result = new ZoomFlags(this);

        if (view != null) {
            try {
                try {
                    View.OnTouchListener touchListener = getOnTouchListener(view);

                    // With checkTouch true this block is entered only when a listener exists, so
                    // the onTouch calls below never run on null. With checkTouch false,
                    // onTouchEvent is used and a missing listener does not matter.
                    if (touchListener != null || !checkTouch) {
                        // Timing example with uptime 1000 ms: the down event has downTime 1000 and
                        // eventTime 1000, and the up event has downTime 1100 and eventTime 1170.
                        // Both use x, y and meta state 0.
                        long now = SystemClock.uptimeMillis();
                        long eventTime = SystemClock.uptimeMillis();
                        long upDelay = 100;
                        long pressDuration = 70;
                        MotionEvent eventDown = MotionEvent.obtain(now, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                        result.downHandled = checkTouch ? touchListener.onTouch(view, eventDown) : view.onTouchEvent(eventDown);
                        MotionEvent eventUp = MotionEvent.obtain(now + upDelay, eventTime + upDelay + pressDuration, MotionEvent.ACTION_UP, x, y, 0);
                        result.upHandled = checkTouch ? touchListener.onTouch(view, eventUp) : view.onTouchEvent(eventUp);
                    }
                } catch (Throwable ex) {
                    logger.errorWithException("dispatchTouchEvent error", ex);
                }
            } catch (Throwable e) {
            }
        }

        return result;
    }

    /**
     * Fetches View's hidden getListenerInfo method once, keeps it in a static field and invokes it
     * on the view, then reads the named field from the returned object. Fields are cached by name
     * alone, which works because that holder is the same class for every view. Any failure is
     * logged and gives null.
     */
    public Object getListenerField(View view, String listenerName) {
        Object result = null;

        try {
            if (getListenerInfoMethod == null) {
                getListenerInfoMethod = View.class.getDeclaredMethod("getListenerInfo");
                getListenerInfoMethod.setAccessible(true);
            }

            Object listenerInfo = getListenerInfoMethod.invoke(view);
            Field listenerField = null;

            if (fieldCache.containsKey(listenerName)) {
                listenerField = ((Field) fieldCache.get(listenerName));
            } else {
                listenerField = listenerInfo.getClass().getDeclaredField(listenerName);
                listenerField.setAccessible(true);

                fieldCache.put(listenerName, listenerField);
            }

            result = listenerField.get(listenerInfo);
        } catch (Throwable ex) {
            logger.errorWithException("OnTouch error", ex);
        }

        return result;
    }

    /**
     * Reflective caches filled lazily by getListenerField and shared across all calls in the
     * process.
     */
    static Method getListenerInfoMethod = null;
    static Hashtable fieldCache = new Hashtable();
}
