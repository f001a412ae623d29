/*
 * onCreate only switches SoLoader to test mode, then runs the parent's start-up as is; swapping
 * the two calls would defeat the switch.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric takes this class in place of ApplicationContext: SoLoader has no native library folder under
 * Robolectric, so it is put in test mode before the app's own Fresco.initialize runs.
 */
public class TestApplicationContext extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
