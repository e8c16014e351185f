package com.soldarex.rmi.iiop;

/**
 * Parses an IIOP object key. Anything other than a "BEA" key of type BEAOBJKEY_EJB, version 1.1,
 * sets foreign and leaves interface_id, unique and oid null.
 */
class ObjectKey
{
	private final static int BEAOBJKEY_TPFW	= 0x01;
	private final static int BEAOBJKEY_INTFREP = 0x02;
	private final static int BEAOBJKEY_FF = 0x03;
	private final static int BEAOBJKEY_ROOT = 0x04;
	private final static int BEAOBJKEY_USER = 0x05;

	private final static int BEAOBJKEY_RMI = 0x7;
	private final static int BEAOBJKEY_EJB = 0x8;

	/*
	 * KeyOrb is used to look up the IDL interface repository.
	 */
	private final static int KeyOrb = 0x01;
	/*
	 * KeyIDLTuxedo is the key for an IDL/RPC server.  The oid describes
	 * the operation and the parameter types expected/returned.
	 */
	private final static int KeyIDLTuxedo = 0x02;
	private final static int KeyTunneledATMI = 0x03;
	/*
	 * The interface_id actually names a server group, and the oid
	 * contains a Jolt object reference.
	 */
	private final static int KeyJolt = 0x04;
	/* KeyOTSImpl is the key for BEA's Object Transaction Service */
	private final static int KeyOTSImpl = 0x05;
	/* KeySecImpl is the key for BEA's Security Service */
	private final static int KeySecImpl = 0x06;
	/* Key for the Initial Object Ref test */
	private final static int KeyInitialRef = 0x07;
	/* BEA RMI-IIOP (Iceberg) server */
	private final static int KeyIceberg = 0x08;

	int length;
	boolean foreign;
	String interface_id;
	String unique;
	byte[] oid;

	public ObjectKey (org.omg.CORBA.portable.InputStream io)
	{
		byte data [];
		byte magic1, magic2, magic3;
		byte key_type, major, minor;

		// The key is a length-prefixed octet sequence parsed through its own CDR stream, so the
		// outer stream always advances by exactly the key length, even when the key turns out
		// foreign.
		data = readOctets (io, io.read_long ());

		com.sun.CORBA.iiop.CDRInputStream _is
			= new com.sun.CORBA.iiop.CDRInputStream (
					null, data, data.length, false);

// XXX use pool of CDRInputStreams
		_is.consumeEndian();


		/*
		 * Each Iceberg server-side object has an aux "BEA" header
		 * that provides a quasi-standard way to export a sub-object
		 * ID alongside a "CORBA compliant" header that names the
		 * server itself.  The header's some commonplace "magic".
		 */
		magic1 = _is.read_octet ();
		magic2 = _is.read_octet ();
		magic3 = _is.read_octet ();
		if (magic1 != (byte)'B'
			|| magic2 != (byte)'E'
			|| magic3 != (byte)'A') {
			foreign = true;
			return;
		}

		/* now really parse the primary CORBA object reference */
		key_type = _is.read_octet ();
		if (key_type != BEAOBJKEY_EJB) {
			foreign = true;
			return;
		}
		major = _is.read_octet ();
		minor = _is.read_octet ();
		// OAID is read before the version check, so a foreign key with the right header still
		// keeps this byte.
		OAID = _is.read_octet ();
		if (major != 1 || minor != 1) {
			foreign = true;
			return;
		}
		
		_is.read_string ();				// category
		_is.read_ulong ();				// serial #

		interface_id = _is.read_string ();

		// For RMI keys interface_id carries "name|unique", split at the last '|'. For example
		// "Foo|a|b" gives interface_id "Foo|a" and unique "b"; with no '|', unique stays null.
		if (OAID == BEAOBJKEY_RMI) {
			int lastVbar = interface_id.lastIndexOf('|');
			
			if (lastVbar == -1) {
				unique = null;		// "island instance"
			} else {
				unique = interface_id.substring(lastVbar+1);
				// trim the info off the interface_id
				interface_id = interface_id.substring(0,lastVbar);
			}
		}
	
		oid = readOctets (_is, _is.read_ulong ());
	}

	/**
	 * Negative lengths throw MARSHAL; zero returns an empty array. The buffer starts at no more
	 * than 8192 bytes and doubles only as data arrives, so a large declared length is not
	 * allocated up front. For example, 20000 reads into 8192, then 16384, then 20000.
	 */
	private static byte[] readOctets (org.omg.CORBA.portable.InputStream in, int length)
	{
		if (length < 0)
			throw new org.omg.CORBA.MARSHAL ();
		byte[] buf = new byte [Math.min (length, 8192)];
		int off = 0;
		while (true) {
			in.read_octet_array (buf, off, buf.length - off);
			off = buf.length;
			if (off == length)
				return buf;
			// The arithmetic is done in long so that 2 * off cannot overflow int near
			// Integer.MAX_VALUE.
			byte[] grown = new byte [(int)Math.min ((long)length, 2L * off)];
			System.arraycopy (buf, 0, grown, 0, off);
			buf = grown;
		}
	}

	/**
	 * Identifies the part of Iceberg being targeted
	 * by this object reference.
	 */
	byte	OAID;

	/** Returns a human-readable version of the key */
	public String toString ()
	{
		if (foreign)
			return "<unknown>";
		else {
			if (unique == null)
				return interface_id;
			else
				return interface_id + "|" + unique;
		}
	}
}
