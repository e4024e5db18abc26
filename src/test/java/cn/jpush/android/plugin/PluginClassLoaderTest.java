/*
 * Checks that PluginClassLoader falls back to a host class loader for classes it cannot find
 * itself, and that PluginPackage.loadClass returns null instead of throwing when no loader has the
 * class. loader() builds a host loader with no parent that knows a single name, and points the
 * plugin loader at an apk path in the cache directory.
 */
package cn.jpush.android.plugin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginClassLoaderTest {

    /** Stands for a class that only the host's loader knows, as a plugin's host classes are. */
    public static class HostOnly {
    }

    private static final String HOST_CLASS = "host.only.Entry";

    private PluginClassLoader loader() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A null parent keeps even system classes out, so only HOST_CLASS resolves here and every
        // other name throws.
        ClassLoader host = new ClassLoader(null) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                if (HOST_CLASS.equals(name)) {
                    return HostOnly.class;
                }
                throw new ClassNotFoundException(name);
            }
        };
        // Nothing is written to plugin.apk, so the dex side has no classes and lookups go on to
        // the host loader.
        return new PluginClassLoader(new File(dir, "plugin.apk").getPath(), dir.getPath(), null, host);
    }

    @Test
    public void aClassTheDexLoaderLacksIsLoadedThroughTheHostLoader() throws Exception {
        assertSame(HostOnly.class, loader().loadClass(HOST_CLASS));
    }

    @Test
    public void aClassNoLoaderHasIsRefused() {
        try {
            loader().loadClass("no.such.PluginClass");
            fail();
        } catch (ClassNotFoundException e) {
            // The exception's message ends with the requested class name.
            assertTrue(e.getMessage().endsWith("no.such.PluginClass"));
        }
    }

    @Test
    public void pluginPackageLoadsThroughItsLoader() {
        PluginPackage plugin = new PluginPackage();
        plugin.setClassLoader(loader());
        assertSame(HostOnly.class, plugin.loadClass(HOST_CLASS));
        // PluginPackage turns the failed lookup into null instead of throwing.
        assertSame(null, plugin.loadClass("no.such.PluginClass"));
    }
}
