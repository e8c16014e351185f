/*
 * Reads an IOR from a CDR stream: the type id, then a count of tagged profiles. Each profile's
 * length-prefixed bytes are skipped until the IIOP tag 0 appears; that profile is parsed into a
 * Profile and reading stops. If no such tag appears, getProfile returns null.
 */
package com.soldarex.rmi.iiop;

import org.omg.CORBA.portable.InputStream;

/**
 * IOR is just an extractor for the InternetIOP profile in an IOR
 */
final class IOR {
    private static final int InternetIOPTag = 0;

    private String typeId;
    private Profile iop;

    IOR(InputStream in) {
        this(in, false);
    }

    IOR(InputStream in, boolean parseObjectKey) {
        typeId = in.read_string();
        int len = in.read_long();
        for (int i = 0; i < len; i++) {
            int tag = in.read_long();
            if (tag == InternetIOPTag) {
                iop = new Profile(in, parseObjectKey);
                return;
            }
            else {
                byte[] data = new byte[in.read_long()];
                in.read_octet_array(data, 0, data.length);
            }
        }
    }

    Profile getProfile() {
        return iop;
    }

    String getTypeId() {
        return typeId;
    }

    public String toString() {
        return "ior://" + iop + "/" + typeId;
    }
}
