/*
 * Runs the module end to end inside a Robolectric unit test. It builds the settings activity,
 * prints its toolbar title and one line per checkbox row, then repeats the framework's loading
 * steps by hand. The module class is read from the first line of assets/xposed_init and
 * instantiated by reflection. It then gets a zygote startup call with this app's code path,
 * followed by a load-package call for the target package using the test's class loader. Last, it
 * groups every method registered with XposedBridge by declaring class and callback class, and
 * prints the groups in sorted order.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Member;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The module's start: the app's launcher screen on Android (Robolectric), then the framework's
 * part (the Xposed stand-in in stubs/) loading the module into the hooked app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Throwable {
        // setup() takes the activity through create, start and resume, so its layout exists before
        // findViewById is called.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("== " + ((Toolbar) settings.findViewById(R.id.app_bar)).getTitle());
        printRows(settings.findViewById(android.R.id.content));

        // What the framework does: create the class named in assets/xposed_init and call it
        InputStream init = settings.getAssets().open("xposed_init");
        // Only the first line counts, and trim drops stray whitespace or a carriage return that
        // would make Class.forName fail.
        String className = new Scanner(init).nextLine().trim();
        // newInstance needs a public no-argument constructor; the two casts that follow throw
        // ClassCastException if the class lacks either hook interface.
        Object module = Class.forName(className).newInstance();

        IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
        // modulePath is the only startup field that is set.
        startup.modulePath = settings.getPackageCodePath();
        ((IXposedHookZygoteInit) module).initZygote(startup);

        XC_LoadPackage.LoadPackageParam load = new XC_LoadPackage.LoadPackageParam();
        load.packageName = "com.instagram.android";
        // This is a copy of the app's own ApplicationInfo, so edits the module makes to it do not
        // reach the activity's instance.
        load.appInfo = new ApplicationInfo(settings.getApplicationInfo());
        // Hooked classes are resolved through the test's own class loader, the one that loaded the
        // classes under test.
        load.classLoader = getClass().getClassLoader();
        ((IXposedHookLoadPackage) module).handleLoadPackage(load);

        System.out.println("== " + className + " hooked in " + load.packageName + ":");
        // TreeMap and TreeSet keep keys and method names sorted, so the printed listing comes out
        // in the same order on every run.
        TreeMap<String, TreeSet<String>> methods = new TreeMap<>();
        for (Map.Entry<Member, List<XC_MethodHook>> hook : XposedBridge.getHookedMethods().entrySet()) {
            for (XC_MethodHook callback : hook.getValue()) {
                // For a hook on a method of class Foo with callback class Bar, the key is "Foo <-
                // Bar"; several hooks on the same pair merge into one line.
                String key = hook.getKey().getDeclaringClass().getSimpleName() + " <- " + callback.getClass().getSimpleName();
                // The key is added before the '$' filter runs, so a pair whose methods are all
                // filtered out still prints, with an empty list.
                if (!methods.containsKey(key)) {
                    methods.put(key, new TreeSet<String>());
                }
                // Robolectric's own instrumentation methods carry a '$'
                if (!hook.getKey().getName().contains("$")) {
                    methods.get(key).add(hook.getKey().getName());
                }
            }
        }
        for (Map.Entry<String, TreeSet<String>> line : methods.entrySet()) {
            System.out.println("  " + line.getKey() + ": " + String.join(", ", line.getValue()));
        }
    }

    /**
     * Walks the view tree depth first and prints one line per CheckBox, for example "  [x] Label
     * (disabled)". The enabled and visibility flags come from the checkbox's parent row, not from
     * the checkbox itself.
     */
    private static void printRows(View view) {
        if (view instanceof CheckBox) {
            CheckBox row = (CheckBox) view;
            View layout = (View) row.getParent();
            System.out.println(String.format("  [%s] %s%s%s", row.isChecked() ? "x" : " ", row.getText(),
                    layout.isEnabled() ? "" : " (disabled)", layout.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
