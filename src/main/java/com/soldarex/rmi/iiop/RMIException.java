package com.soldarex.rmi.iiop;

/**
 * User exception carrying opaque bytes. The no-arg constructor leaves data null, and write needs
 * it non-null.
 */
public final class RMIException
	extends org.omg.CORBA.UserException
	implements org.omg.CORBA.portable.IDLEntity
{
	public byte[] data;
	
	public RMIException()
	{
	}
	
	public RMIException(byte[] data)
	{
		this.data = data;
	}
}

/* vi: set tabstop=4 shiftwidth=4 noautoindent nocindent */
