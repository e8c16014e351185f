// Stand-in for the client ORB's CDR input stream: the same as the old ORB's.
package com.soldarex.CORBA.iiop;

import org.omg.CORBA.ORB;

public class CDRInputStream extends com.sun.CORBA.iiop.CDRInputStream {
    public CDRInputStream(ORB orb, byte[] buf, int size) {
        super(orb, buf, size);
    }

    public CDRInputStream(ORB orb, byte[] buf, int size, boolean littleEndian) {
        super(orb, buf, size, littleEndian);
    }
}
