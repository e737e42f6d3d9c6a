/*
 * Checks ModuleProvider's registry. A module fetched by class or by class name is one instance, a
 * name that is unknown or not a module gives null, and after sortModulesMap getGameModules is in
 * class-name order. ModuleProvider.get() is shared, so the sort test checks only that the whole
 * list is ordered, whatever other modules are already registered.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleProviderTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void oneInstanceByClassOrNameAndNoneForAnUnknownName() {
        ModuleProvider provider = ModuleProvider.get();
        // The instance got by class is the reference that both later lookups must return.
        MainModule main = provider.getGameModule(MainModule.class);
        assertSame(main, provider.getGameModule(MainModule.class.getName()));
        assertSame(main, provider.getGameModule(MainModule.class));
        assertNull(provider.getGameModule("com.fenvabex.NoSuchModule"));
        // String loads as a class but is not a module, so the lookup by its name must still give
        // null.
        assertNull(provider.getGameModule(String.class.getName()));
    }

    @Test
    public void sortOrdersTheModulesByClassName() {
        ModuleProvider provider = ModuleProvider.get();
        // Requested in reverse name order (Later before Earlier), so a list left in request order
        // would fail the check.
        provider.getGameModule(Later.class);
        provider.getGameModule(Earlier.class);
        provider.sortModulesMap();
        List<String> names = new ArrayList<>();
        for (IModule module : provider.getGameModules()) {
            names.add(module.getClass().getName());
        }
        List<String> sorted = new ArrayList<>(names);
        // A null comparator sorts by natural String order, the order the provider is expected to
        // apply.
        sorted.sort(null);
        assertEquals(sorted, names);
    }

    public static class Later implements IModule {
    }

    public static class Earlier implements IModule {
    }
}
