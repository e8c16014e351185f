// Stand-in for the client ORB's CDR output stream: the same as the old ORB's.
package com.soldarex.CORBA.iiop;

import org.omg.CORBA.ORB;

public class CDROutputStream extends com.sun.CORBA.iiop.CDROutputStream {
    public CDROutputStream(ORB orb) {
        super(orb);
    }
}
