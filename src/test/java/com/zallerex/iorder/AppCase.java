package com.zallerex.iorder;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app under Robolectric: the backend stand-in runs on loopback and MainActivity is
 * started as the launcher would start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected BackendServer backend;
    protected MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Started before the activity, so the backend URL property is set when the app starts.
        backend = AppDriver.startBackend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        // Each test gets a fresh backend.
        backend.stop();
    }
}
