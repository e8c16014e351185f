/*
 * Carries a raw byte array as a CORBA value aliased to a sequence of octets: write sends a long
 * length and then the octets, read rebuilds the array from that same layout, and insert and
 * extract move the value in and out of an Any using the lazily built type code.
 */
package com.soldarex.rmi.iiop;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

// This is used to marshall an arbitrary set of data when an
// object is needed to hold a bunch of data.

public class DataHelper
{
    private static TypeCode _tc;
    private DataHelper() {}
    public static void insert(Any a, byte[] that)
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,that);
        a.read_value(out.create_input_stream(),type());
    }
    public static byte[] extract(Any a)
    {
        InputStream in = a.create_input_stream();
        return read(in);
    }

    /**
     * Synchronized so that the alias type code is created only once and then shared by every later
     * caller.
     */
    public static synchronized TypeCode type()
    {
        if (_tc == null)
               _tc = ORB.init().create_alias_tc(DataHelper.id(), "Data", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.tk_octet)));
        return _tc;

    }

    public static String id()
    {
        return "IDL:soldarex.com.rmi/iiop/Data:1.0";
    }

    public static void write(OutputStream out, byte[] that)
    {
        out.write_long(that.length);
        out.write_octet_array(that,0,that.length);

    }

    public static byte[] read(InputStream in)
    {
        // A zero length skips the loop and yields an empty array.
        int length = in.read_long();
        if (length < 0)
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length: " + length,
                                            0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        // Grow the buffer as the octets arrive so that the allocation
        // follows the data actually present in the stream.
        byte[] that = new byte[Math.min(length, READ_CHUNK)];
        int off = 0;
        while (off < length) {
            // Doubles the buffer, capped at the declared length, whenever it is full; for a length
            // of 20000 the buffer grows from 8192 to 16384 and then to 20000 bytes.
            if (off == that.length) {
                byte[] bigger = new byte[(int)Math.min((long)length, (long)that.length * 2)];
                System.arraycopy(that, 0, bigger, 0, off);
                that = bigger;
            }
            int n = that.length - off;
            in.read_octet_array(that,off,n);
            off += n;
        }
        return that;
    }

    private static final int READ_CHUNK = 8192;

}
