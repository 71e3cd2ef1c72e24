/*
 * Application entry point that sets up the shared ThemeSettings state before any screen runs, then
 * starts an AppLifecycleManager that lives as long as the application object.
 */
package com.elrenia.messaging;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.AppLifecycleManager;
import unnamed.ThemeSettings;

public class MessagingMetro extends Application {
    private AppLifecycleManager service;

    public final AppLifecycleManager getService() {
        return this.service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeSettings.initialize(getApplicationContext());
        ThemeSettings.resources = getResources();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ThemeSettings.appContext);
        // Only "dark" and "light" apply a background; any other stored value leaves the theme
        // unapplied.
        String defaultTheme = sharedPrefs.getString("theme","dark");
        if ("dark".equals(defaultTheme)) {
            ThemeSettings.applyTheme(android.R.color.black);
        } else if("light".equals(defaultTheme)) {
            ThemeSettings.applyTheme(android.R.color.white);
        }
        // The preference holds a color resource id, not a color value, and is resolved through
        // resources; without it the blue resource is used.
        ThemeSettings.accentColor = ThemeSettings.resources.getColor(sharedPrefs.getInt("accent_color",R.color.blue));
        ThemeSettings.markReady();
        ThemeSettings.loadFontSizes();
        this.service = new AppLifecycleManager();
        this.service.start(this);
    }

    @Override
    public void onTerminate() {
        this.service.stop(this);
        super.onTerminate();
    }
}
