/*
 * Marshals RMIException values: write emits the repository id, a length and the raw bytes, read
 * consumes the same three parts in order, and the Any helpers go through those two methods. type
 * builds one exception TypeCode with a single octet-sequence member and caches it.
 */
package com.soldarex.rmi.iiop;

public class RMIExceptionHelper
{
	private RMIExceptionHelper()
	{
		/* do nothing */
	}
		
	public static RMIException extract(org.omg.CORBA.Any any)
	{
		org.omg.CORBA.portable.InputStream in;
		
		in = any.create_input_stream();
		return RMIExceptionHelper.read(in);
	}
	
	public static String id()
	{
		return "IDL:soldarex.com.rmi/iiop/RMIException:1.0";
	}
	
	public static void insert(org.omg.CORBA.Any any, RMIException that)
	{
		org.omg.CORBA.portable.OutputStream out;

		out = any.create_output_stream();
		RMIExceptionHelper.write(out, that);
		any.read_value(out.create_input_stream(), RMIExceptionHelper.type());
	}
	
	public static RMIException read(org.omg.CORBA.portable.InputStream in)
	{
		RMIException that=new RMIException();
		int _length;
		
		// Skips the repository id that write puts first; it is not compared with id().
		in.read_string();
		_length = in.read_long();
		that.data = readOctets(in, _length);
		
		return that;
	}
	
	private static byte[] readOctets(org.omg.CORBA.portable.InputStream in, int length)
	{
		if (length < 0)
			throw new org.omg.CORBA.MARSHAL();
		// The buffer starts at no more than 8192 bytes and doubles up to the declared length, so
		// memory grows only as bytes are read; e.g. 20000 grows 8192, 16384, 20000, and 0 returns
		// an empty array at once.
		byte[] buf = new byte[Math.min(length, 8192)];
		int off = 0;
		while (true) {
			in.read_octet_array(buf, off, buf.length - off);
			off = buf.length;
			if (off == length)
				return buf;
			byte[] grown = new byte[(int)Math.min((long)length, 2L * off)];
			System.arraycopy(buf, 0, grown, 0, off);
			buf = grown;
		}
	}
	
	private static org.omg.CORBA.TypeCode _tc;
	
	public synchronized static org.omg.CORBA.TypeCode type()
	{
		int _memberCount = 1;
		org.omg.CORBA.StructMember _members[] = null;
		
		// Built once under the class lock, since type() is synchronized; later calls return the
		// same TypeCode.
		if (_tc == null)
		{
			_members = new org.omg.CORBA.StructMember[_memberCount];
			_members[0] = new org.omg.CORBA.StructMember("data", org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)), null);
			_tc = org.omg.CORBA.ORB.init().create_exception_tc(RMIExceptionHelper.id(), "RMIException", _members);
		}
		
		return _tc;
	}
	
	public static void write(org.omg.CORBA.portable.OutputStream out, RMIException that)
	{
		out.write_string(RMIExceptionHelper.id());
		out.write_long(that.data.length);
		out.write_octet_array(that.data, 0, that.data.length);
	}
	
}

/* vi: set tabstop=4 shiftwidth=4 noautoindent nocindent */
