// Stand-in for the client ORB's singleton that WLEInitialContextFactory names: the GlassFish
// ORB singleton as it is.
package com.soldarex.CORBA.idl;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton {
}
