/*
 * Reflects on remote classes: it gathers the remote interfaces a class and its superclasses
 * declare, checks their methods and returns them in a sorted, repeatable order, and derives and
 * loads the stub class. Loading tries the given class's loader, then Class.forName, then a network
 * loader kept in static state by setClassLoader.
 */
package com.soldarex.rmi.iiop;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import weblogic.common.internal.QuickSort;
import weblogic.rmi.extensions.AsyncResult;
import weblogic.rmi.extensions.MethodDefinitionException;
import weblogic.rmi.extensions.Oneway;
import weblogic.rmi.internal.Utilities;
import weblogic.security.MD5;
import weblogic.utils.reflect.MethodKey;

class RMISupport
{
	private static ClassLoader networkLoader = null;

	/**
	 * Puts className in the package of the first name, in the given order, not under java. or
	 * javax.; if all are, the last name's package is used, and a name with no package returns
	 * className bare. E.g. {"java.rmi.X","com.a.B"} gives "com.a." + className.
	 */
	private static String addPackage(String[] names, String className)
	{
		int lastPkgDot = -1;
		String s = null;
		for (int i = 0; i < names.length; i++) {
			s = names[i];
			lastPkgDot = s.lastIndexOf('.');
			if (lastPkgDot == -1) {
				return className;
			}
			if (s.startsWith("javax.") ||
					s.startsWith("java.")) {
				continue;
			}
			break;
		}
		return (s.substring(0, lastPkgDot + 1) + className);
	}

	/**
	 * A ClassNotFoundException from the parent's loader goes straight to the network loader
	 * without trying Class.forName; with no network loader set, the original exception propagates.
	 */
	static Class classForName(String className, Class parent)
		throws ClassNotFoundException
	{
		try {
			if (parent != null) {
				ClassLoader loader = parent.getClassLoader();
				if (loader != null) {
					return loader.loadClass(className);
				}
			}
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			if (networkLoader == null) {
				throw cnfe;
			}
			return networkLoader.loadClass(className);
		}
	}

	private static Class[] getRemoteInterfaces(Class c)
	{
		Class[] remoteInterfaces;

		Hashtable table = new Hashtable();

		// Only interfaces each class declares directly are gathered, walking up superclasses until
		// one is not remote; keying by name drops duplicates, and the array order follows
		// Hashtable enumeration.
		while (Utilities.isARemote(c)) {
			Class ca[] = c.getInterfaces();
			for (int i = 0; i < ca.length; i++) {
				if (Utilities.isARemote(ca[i]) &&
						!Utilities.equalsRemote(ca[i]) &&
						!Utilities.equalsOtherRemote(ca[i])) {
					table.put(ca[i].getName(), ca[i]);
				}
			}
			c = c.getSuperclass();
		}
		remoteInterfaces = new Class[table.size()];

		Enumeration e = table.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			remoteInterfaces[i] = (Class)e.nextElement();
			i += 1;
		}

		return (remoteInterfaces);
	}

	static Method[] getRemoteMethods(Class c)
		throws MethodDefinitionException
	{
		Class[] remoteInterfaces = getRemoteInterfaces(c);

		Hashtable table = new Hashtable();

		for (int i = 0; i < remoteInterfaces.length; i++) {
			Class thisInterface = remoteInterfaces[i];

			boolean oneway = Oneway.class.isAssignableFrom(thisInterface);

			/*
			 * Combine these into a sorted list of methods for the remote interface.
			 */
			Method[] mds = thisInterface.getMethods();

			for (int m = 0; m < mds.length; m++) {
				/*
				 * skip the <clinit> method
				 */
				Method method = mds[m];

				if (method.getName().equals("<clinit>")) {
					continue;
				}

				Class returnType = method.getReturnType();

				if (oneway) {
				    if (method.getExceptionTypes().length != 0) {
						throw new MethodDefinitionException(Msg.msg(114, "Oneway interfaces must not contain methods that throw exceptions."));
					} else if (!returnType.equals(Void.TYPE)) {
						throw new MethodDefinitionException(Msg.msg(115, "Oneway interfaces must not contain methods that return values."));
					}
				}

				// A method returning anything but void or an AsyncResult type may not take an
				// AsyncResult parameter.
				if (!Void.TYPE.isAssignableFrom(returnType)
					&&
				    !AsyncResult.class.isAssignableFrom(returnType)) {
					Class param_types[] = method.getParameterTypes();
					for (int j = 0; j < param_types.length; j++) {
						if (AsyncResult.class.isAssignableFrom(param_types[j])) {
							throw new MethodDefinitionException(Msg.msg(116, "Async methods must return void or a valid async type."));
						}
					}
				}
				// Methods with the same MethodKey string from different interfaces collapse into
				// one entry, the last one seen kept.
				table.put(new MethodKey(method).toString(), method);
			}
		}

		Enumeration e = table.keys();
		String keys[] = new String[table.size()];
		int i = 0;
		while (e.hasMoreElements()) {
			keys[i++] = (String)e.nextElement();
		}

		// Sorting the keys makes the array order independent of hashtable and interface order.
		QuickSort.sort(keys);

		Method[] remoteMethods = new Method[table.size()];

		for (i = 0; i < keys.length; i++) {
			remoteMethods[i] = (Method)table.get(keys[i]);
		}

		return (remoteMethods);
	}

	static Class getStubClass(Class c)
		throws ClassNotFoundException
	{
		String name = c.getName();

		try {
			// A stub named after the class itself wins; otherwise the name is derived from its
			// remote interfaces.
			return classForName(name + "_WLStub", c);
		} catch (ClassNotFoundException e) {
			// Continue from here.
		}

		Class[] remoteInterfaces = getRemoteInterfaces(c);

		return classForName(getStubName(name, remoteInterfaces), c);
	}

	private static String getStubName(String remoteClassName,
									  Class[] remoteInterfaces)
	{
		if (remoteInterfaces.length == 0) {
			throw new weblogic.utils.AssertionError(Msg.msg(117, "{0} is a remote class but remote interfaces could not be found.", remoteClassName));
		}
		if (remoteInterfaces.length == 1) {
			return (remoteInterfaces[0].getName() + "_WLStub");
		}

		String[] names = new String[remoteInterfaces.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = remoteInterfaces[i].getName();
		}
		// Sorting makes the hash independent of interface order; each MD5 byte is appended in base
		// 36 without padding after the WLStub prefix, e.g. 255 becomes "73" and 5 becomes "5".
		QuickSort.sort(names);

		MD5 md = new MD5();
		for (int i = 0; i < names.length; i++) {
			md.update(names[i].getBytes());
		}
		md.computeCurrent();
		StringBuffer sb = new StringBuffer("WLStub");
		for (int i = 0; i < md.digestBits.length; i++) {
			int v = 0xFF & md.digestBits[i];
			sb.append(Integer.toString(v, 36));
		}
		return addPackage(names, sb.toString());
	}

	private static boolean hasRemoteInterfaces(Class c)
	{
		return (getRemoteInterfaces(c).length != 0);
	}

	static void setClassLoader(ClassLoader l)
	{
		networkLoader = l;
	}
}

/* vi: set tabstop=4 shiftwidth=4 noautoindent nocindent */
