// Stand-in for the old ORB's CDR output stream of this name, handed on to the ORB's encapsulation
// stream: buf and size hold what has been written.
package com.sun.CORBA.iiop;

import org.omg.CORBA.ORB;

import com.sun.corba.ee.impl.encoding.EncapsOutputStream;

public class CDROutputStream {
    protected byte[] buf = new byte[0];
    protected int size = 0;
    private EncapsOutputStream out;

    public CDROutputStream(ORB orb) {
        out = new EncapsOutputStream((com.sun.corba.ee.spi.orb.ORB) (orb == null ? ORB.init() : orb));
    }

    public void write_Object(org.omg.CORBA.Object obj) {
        out.write_Object(obj);
        buf = out.toByteArray();
        size = buf.length;
    }
}
