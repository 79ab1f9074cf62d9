/*
 * Keeps a static reference to the application instance, set in the constructor, so code without a
 * Context can get one; resolveContext returns it when set and falls back to the caller's context
 * otherwise.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.app.Application;
import android.content.Context;

public class ApplicationEx extends Application {

    private static Context appContext;

    public ApplicationEx(){
        super();

        appContext = this;
    }


    public static Context getAppContext(){
        return resolveContext(null);
    }

    public static Context resolveContext(Context context){
        if (appContext != null){
            return appContext;
        }

        return context;
    }

}
