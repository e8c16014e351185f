// Stand-in for the server runtime's connection pools (a host's part, not rebuilt here): each pool
// is a bootstrap to a domain, defined by the host by name and URL.
package com.soldarex;

import com.soldarex.Tobj.InvalidDomain;
import com.soldarex.Tobj.TP;

import java.util.Hashtable;

public class BootstrapFactory {
    private static Hashtable pools = new Hashtable();

    public static void definePool(String name, String url) throws InvalidDomain {
        pools.put(name, new Tobj_Bootstrap(TP.orb(), url));
    }

    public static Tobj_Bootstrap getClientContext(String name) {
        return (Tobj_Bootstrap) pools.get(name);
    }
}
