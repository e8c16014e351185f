package com.soldarex.rmi.iiop;

// This is used to marshall an arbitrary set of data when an
// object is needed to hold a bunch of data.

public final class DataHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * May be null, in which case _write throws NullPointerException.
     */
    public byte[] value;
    public DataHolder()
    {
        this(null);
    }

    public DataHolder(byte[] arg)
    {
        value = arg;
    }

    /**
     * Replaces value with a newly allocated array.
     */
    public void _read(org.omg.CORBA.portable.InputStream in)
    {
        value = DataHelper.read(in);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return DataHelper.type();
    }

    public void _write(org.omg.CORBA.portable.OutputStream out)
    {
        DataHelper.write(out,value);
    }

}
