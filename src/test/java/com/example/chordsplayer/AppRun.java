package com.example.chordsplayer;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import net.raltenix.fluidsynth.FluidSynthService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of a start under Robolectric: Android would create FluidSynthService and
 * hand its binder to MainActivity's bindService; then the activity starts as Android starts it.
 */
class AppRun {

    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        FluidSynthService service = Robolectric.setupService(FluidSynthService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FluidSynthService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Lets the synth's thread finish its work (start, sound font) and the main thread answer. */
    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
