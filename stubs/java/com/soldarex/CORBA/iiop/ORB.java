// Stand-in for the client ORB that WLEInitialContextFactory names for remote connections: the
// GlassFish ORB as it is.
package com.soldarex.CORBA.iiop;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl {
}
