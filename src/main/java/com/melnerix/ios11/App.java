package com.melnerix.ios11;

import android.app.Application;
import android.content.Context;

/**
 * The application; gives the parts that have no context of their own (songs, the service's
 * helpers) the application context.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
