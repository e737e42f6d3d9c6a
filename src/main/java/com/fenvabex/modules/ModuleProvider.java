package com.fenvabex.modules;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the game modules, one instance per class, keyed by class name, with the application and
 * the current game activity.
 */
public final class ModuleProvider {
    private static final String TAG = "ModuleProvider";
    private static final ModuleProvider INSTANCE = new ModuleProvider();

    public Application application;
    public Activity activity;

    /**
     * Insertion order: getGameModules lists modules in the order they were first requested, until
     * sortModulesMap reorders them.
     */
    private Map<String, IModule> modules = new LinkedHashMap<>();

    public static ModuleProvider get() {
        return INSTANCE;
    }

    private ModuleProvider() { }

    /** Returns the module of this class, creating it on first request. */
    public <T extends IModule> T getGameModule(Class<T> clazz) {
        return clazz.cast(getGameModule(clazz.getName()));
    }

    /** Returns the module of this class name, creating it on first request; null if it can't be made. */
    public synchronized IModule getGameModule(String className) {
        IModule module = modules.get(className);
        if (module == null) {
            try {
                // Needs a no-argument constructor. A class that can't be built or isn't an IModule
                // is logged, null is returned, nothing is stored, and a later call tries again.
                module = (IModule) Class.forName(className).getDeclaredConstructor().newInstance();
                modules.put(className, module);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "Can't create game module " + className, e);
            }
        }
        return module;
    }

    /** Orders the modules by class name. */
    public synchronized void sortModulesMap() {
        // TreeMap orders the keys by class name. Copying back into a LinkedHashMap keeps that
        // order, and modules added later go at the end.
        modules = new LinkedHashMap<>(new TreeMap<>(modules));
    }

    /** The modules, in the provider's order. */
    public synchronized List<IModule> getGameModules() {
        // A copy, so callers can iterate it while modules are being added.
        return new ArrayList<>(modules.values());
    }

    /** Lets go of the activity; the modules stay. */
    public void recycle() {
        // Not synchronized. The modules stay registered, and activity stays null until it is set
        // again.
        activity = null;
    }
}
