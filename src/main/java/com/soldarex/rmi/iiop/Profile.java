package com.soldarex.rmi.iiop;

/**
 * Parses an IIOP profile body: version octets, host, port, then the object key.
 */
final class Profile
{
	private String host;
	private int port;
	private ObjectKey objectKey;
	private byte[] rawObjectKey;
	
	Profile (org.omg.CORBA.portable.InputStream is)
	{
		this(is, true);
	}
	
	/**
	 * create a <code>Profile</code> from the incoming data
	 * @param is the <code>InputStream</code> that contains the data of the profile
	 * @param parseObjectKey if true creates the objectKey 
	 */
	Profile(org.omg.CORBA.portable.InputStream is, boolean parseObjectKey)
	{
		byte		data[];

		// The body is an encapsulation read through its own stream, so the outer stream skips
		// exactly its declared length.
		data = readOctets (is, is.read_long ());

		com.sun.CORBA.iiop.CDRInputStream _is
			= new com.sun.CORBA.iiop.CDRInputStream (
					null, data, data.length, false);

// XXX use a pool of CDRInputStreams
		_is.consumeEndian();

		/* Profile version:  major and minor */
		_is.read_octet ();
		_is.read_octet ();
// XXX maybe want to polish up profiles and make use of
// the IIOP version information

		/* Profile data */
		host = _is.read_string ();
		// The port is an unsigned short on the wire. The mask maps it to 0..65535; for example, a
		// read of -1 gives 65535.
		port = _is.read_short () & 0xFFFF;
		
		// With parseObjectKey false the key stays as raw bytes, getObjectKey returns null, and toString
		// prints "null" for the key.
		if(parseObjectKey)
			objectKey = new ObjectKey (_is);
		else {
			rawObjectKey = readOctets(_is, _is.read_long());
		}
	}

	/**
	 * Same growth rule as ObjectKey.readOctets: negative lengths throw MARSHAL.
	 */
	private static byte[] readOctets(org.omg.CORBA.portable.InputStream in, int length)
	{
		if (length < 0)
			throw new org.omg.CORBA.MARSHAL();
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

	String getHost() {
		return this.host;
	}
	
	ObjectKey getObjectKey() {
		return this.objectKey;
	}
	
	int getPort() {
		return this.port;
	}
	byte[] getRawObjectKey() {
		return this.rawObjectKey;
	}
	
	public String toString()
	{
		return (host + ":" + port + "/" + objectKey);
	}
}
