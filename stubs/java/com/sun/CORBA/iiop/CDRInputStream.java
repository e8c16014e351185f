// Stand-in for the old ORB's CDR input stream of this name, handed on to the ORB's encapsulation
// stream: it reads CDR data from a byte array.
package com.sun.CORBA.iiop;

import java.nio.ByteOrder;

import org.omg.CORBA.ORB;

import com.sun.corba.ee.impl.encoding.EncapsInputStream;
import com.sun.corba.ee.spi.ior.iiop.GIOPVersion;

public class CDRInputStream extends EncapsInputStream {
    public CDRInputStream(ORB orb, byte[] buf, int size) {
        this(orb, buf, size, false);
    }

    public CDRInputStream(ORB orb, byte[] buf, int size, boolean littleEndian) {
        super(orb == null ? ORB.init() : orb, buf, size,
              littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN, GIOPVersion.V1_2);
    }
}
