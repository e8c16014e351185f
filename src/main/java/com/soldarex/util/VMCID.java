package com.soldarex.util;

/**
 * Builds the minor codes of the CORBA system exceptions this library raises.
 */
public class VMCID {
    private static final int VENDOR_MINOR_CODE_BASE = 0x534f0000;

    /**
     * minor should fit in the low 16 bits, e.g. gen(5) is 0x534f0005.
     */
    public static int gen(int minor) {
        return VENDOR_MINOR_CODE_BASE | minor;
    }
}
