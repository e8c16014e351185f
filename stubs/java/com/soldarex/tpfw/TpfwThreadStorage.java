// Stand-in for the server runtime's per-thread storage (a host's part, not rebuilt here): the
// class loader the host may set for a thread.
package com.soldarex.tpfw;

public class TpfwThreadStorage {
    private static ThreadLocal privateClassLoader = new ThreadLocal();

    public static ClassLoader getPrivateClassLoader() {
        return (ClassLoader) privateClassLoader.get();
    }

    public static void setPrivateClassLoader(ClassLoader cl) {
        privateClassLoader.set(cl);
    }
}
