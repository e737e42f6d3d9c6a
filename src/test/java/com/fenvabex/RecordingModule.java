/*
 * Implements each IModule lifecycle callback by appending "SimpleName.call" to the static CALLS
 * list, so a test can read which modules got which calls and in what order. Second is a separate
 * subclass, so registering both gives entries with two different prefixes.
 */
package com.fenvabex;

import android.content.Intent;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a game module that records each lifecycle call it receives, in one list for all. */
public class RecordingModule implements IModule {
    /**
     * Shared by every instance and subclass and never cleared here, so tests clear it before
     * acting.
     */
    static final List<String> CALLS = new ArrayList<>();

    private void record(String call) {
        // getClass() is the runtime class, so a Second instance records as "Second.…".
        CALLS.add(getClass().getSimpleName() + "." + call);
    }

    @Override
    public void onApplicationCreate() {
        record("applicationCreate");
    }

    @Override
    public void onActivityCreate() {
        record("activityCreate");
    }

    @Override
    public void onActivityResume() {
        record("activityResume");
    }

    @Override
    public void onActivityPause() {
        record("activityPause");
    }

    @Override
    public void onActivityDestroy() {
        // Appends " after recycle" when ModuleProvider's activity field is already null at destroy
        // time, which shows whether the provider dropped its activity before the modules were
        // told.
        record("activityDestroy" + (ModuleProvider.get().activity == null ? " after recycle" : ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is recorded; the result code and data are not checked.
        record("activityResult " + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("permissionsResult " + requestCode);
    }

    public static class Second extends RecordingModule {
    }
}
