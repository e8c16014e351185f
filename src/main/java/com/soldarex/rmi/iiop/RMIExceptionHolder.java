/*
 * Streamable holder for one RMIException, delegating reading, writing and the TypeCode to
 * RMIExceptionHelper. The no-arg constructor leaves value null, so it must be set or read before
 * _write.
 */
package com.soldarex.rmi.iiop;

public final class RMIExceptionHolder
	implements org.omg.CORBA.portable.Streamable
{
	public RMIException value;

	public RMIExceptionHolder()
	{
		this.value = null;
	}

	public RMIExceptionHolder(RMIException value)
	{
		this.value = value;
	}

	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		this.value = RMIExceptionHelper.read(in);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return RMIExceptionHelper.type();
	}

	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		RMIExceptionHelper.write(out, this.value);
	}
}

/* vi: set tabstop=4 shiftwidth=4 noautoindent nocindent */
