/*
 * Tests Startup.main, which runs main of each class named by a startupClass.<name> property,
 * passing arguments split from the matching startupArgs.<name>. The properties can be given either
 * as Properties or as a properties stream. The nested First and Second classes record their runs
 * in the shared list, and Broken throws. WatchingLoader records the class names it is asked for,
 * to show that the thread storage's private class loader is used.
 */
package com.soldarex.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldarex.tpfw.TpfwThreadStorage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class StartupTest {
    /**
     * Static so that the nested startup classes can record into it. It is cleared after each test.
     */
    static List runs = new ArrayList();

    public static class First {
        public static void main(String[] args) {
            runs.add("first " + Arrays.asList(args));
        }
    }

    public static class Second {
        public static void main(String[] args) {
            runs.add("second " + Arrays.asList(args));
        }
    }

    public static class Broken {
        public static void main(String[] args) {
            throw new IllegalStateException("cannot start");
        }
    }

    /**
     * Delegates to the test's own loader, so classes load normally while every name asked for is
     * recorded.
     */
    static class WatchingLoader extends ClassLoader {
        List asked = new ArrayList();

        WatchingLoader() {
            super(StartupTest.class.getClassLoader());
        }

        protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            asked.add(name);
            return super.loadClass(name, resolve);
        }
    }

    static Properties startup(String name, String className) {
        Properties p = new Properties();
        p.put("weblogic.system.startupClass." + name, className);
        return p;
    }

    @After
    public void clear() {
        runs.clear();
        // Resets the private class loader so that later tests fall back to the default.
        TpfwThreadStorage.setPrivateClassLoader(null);
    }

    @Test
    public void runsEachStartupClassWithItsArguments() throws Exception {
        Properties p = startup("one", First.class.getName());
        // Two spaces between a and b still yield two arguments, so a run of whitespace counts as
        // one separator.
        p.put("weblogic.system.startupArgs.one", "a  b");
        p.put("weblogic.system.startupClass.two", Second.class.getName());
        Startup.main(p);
        assertEquals(2, runs.size());
        assertTrue(runs.contains("first [a, b]"));
        // Only membership is checked, not order. Startup class two has no args entry and so gets
        // an empty array.
        assertTrue(runs.contains("second []"));

        runs.clear();
        WatchingLoader loader = new WatchingLoader();
        TpfwThreadStorage.setPrivateClassLoader(loader);
        // The same keys as before, written as properties-file text and read as ISO-8859-1.
        String text = "weblogic.system.startupClass.one=" + First.class.getName() + "\nweblogic.system.startupArgs.one=x\n";
        Startup.main(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
        assertEquals(Arrays.asList(new String[] { "first [x]" }), runs);
        // The class must have been loaded through the private loader set on the thread storage.
        assertTrue(loader.asked.contains(First.class.getName()));
    }

    @Test
    public void aFailingStartupClassStopsTheStartup() throws Exception {
        try {
            // The startup class's own exception reaches the caller unwrapped, with its message
            // intact.
            Startup.main(startup("bad", Broken.class.getName()));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("cannot start", e.getMessage());
        }
        try {
            Startup.main(startup("gone", "com.soldarex.rmi.NoSuchStartupClass"));
            fail();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found throws ClassNotFoundException, and nothing runs.
            assertTrue(runs.isEmpty());
        }
    }
}
