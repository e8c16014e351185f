package com.soldarex.rmi;

import com.soldarex.weblogic.Main;

import java.util.Enumeration;
import java.util.Properties;

public class Startup
{
    static private final String STARTUP_CLASS="weblogic.system.startupClass.";
    static private final String STARTUP_ARGS="weblogic.system.startupArgs.";


    // We need to pass a String[] to the startup classes.

    static private final Class mainSignature[] = { String[].class };


    static public void main(java.io.InputStream in)
	    throws Exception {
	Properties p=new Properties();
	p.load(in);
	main(p);
    }

    static public void main(Properties p) 
	    throws Exception {

	Enumeration e=p.keys();
	while (e.hasMoreElements()) {
	    String key=(String)e.nextElement();
	    // Each key "weblogic.system.startupClass.<name>" names a class to run. Its arguments come
	    // from "weblogic.system.startupArgs.<name>" and are split on single spaces; a missing args
	    // entry gives an empty array.
	    if (key.startsWith(STARTUP_CLASS)) {
		String virtualName=key.substring(STARTUP_CLASS.length());
		String argString=(String)p.get(STARTUP_ARGS+virtualName);
		String args[]=(argString==null)?new String[0]:
				weblogic.utils.StringUtils.splitCompletely(argString," ");
		com.soldarex.util.Messages.userlogFormat(
		    8, 118, "INFO: Starting up {0} with {1}", virtualName, argString);
		try {
		    startOne(p.getProperty(key), args);
                // The resource manager is opened after every startup class. A nonzero result
                // aborts startup with an exception.
                if (Main.getIt().getTransactions().txOpen() != 0)
                {
		    com.soldarex.util.Messages.userlogFormat(
						8, 121, "ERROR: Failed to open RM");
                    throw new Exception("txOpen failed!");
                }

		}
		catch(Throwable ex) {
		    com.soldarex.util.Messages.userlogFormat(
			8, 119, "ERROR: Problem starting up {0}", virtualName);
		    ex.printStackTrace();
		    // The original Throwable is rethrown unchanged, so Errors stay Errors. Any other
		    // failure stops all remaining startup classes.
		    if(ex instanceof Error)	    
			throw (Error)ex;
		    else
			throw (Exception)ex;
		}
	    }
	}
    }
    

    /*
    ** Given a class name and String array of arguments, we attempt
    ** to pass it on to the class' main().  An exception is thrown
    ** if this fails.
    */
    static public void startOne(String startupName, String args[])
	    throws Throwable {

	// Prefer the class loader associated with this thread.
	ClassLoader cl = com.soldarex.tpfw.TpfwThreadStorage.getPrivateClassLoader();
	

        // Without a thread-specific loader, the loader that loaded Startup itself is used.
        if (cl==null) // If no loader associated to this thread, use the original
        	cl = Startup.class.getClassLoader();

	Class startupClass=Class.forName(startupName, true, cl);           
	// The startup class must have a public main(String[]). It is called as a static method, with
	// args passed as a single argument.
	java.lang.reflect.Method m=startupClass.getMethod("main", mainSignature);

	try {
	   m.invoke(null, new Object[] {args});
	} catch(java.lang.reflect.InvocationTargetException ite) {
	   // The exception thrown by main is unwrapped, so callers see it directly instead of the
	   // reflection wrapper.
	   throw ite.getTargetException();
	}
    }
}
