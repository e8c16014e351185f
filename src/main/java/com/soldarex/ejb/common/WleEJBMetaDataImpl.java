package com.soldarex.ejb.common;

import com.soldarex.jndi.WLEInitialContextFactory;
import com.soldarex.rmi.iiop.IIOPSupport;

import javax.ejb.EJBHome;

import weblogic.ejb.internal.EJBMetaDataImpl;

/**
 * A means of passing the HomeInterface object out of the server, but still
 * maintaining the WLS FooMetaData implementation. The home is kept as a
 * stringified object reference and resolved lazily.
 *
 */
public class WleEJBMetaDataImpl extends EJBMetaDataImpl {
    private String strHome;
    private transient EJBHome home;

    public WleEJBMetaDataImpl(EJBHome home, String homeInterfaceClassName,
			      String primaryKeyClassName,
			      String remoteInterfaceClassName,
			      boolean isSession) {
	// The superclass gets a null home; the home travels as a stringified reference in strHome
	// instead, and getEJBHome is overridden to resolve it.
	super(null, homeInterfaceClassName, primaryKeyClassName,
	      remoteInterfaceClassName, isSession);

	try {
            // The conversion happens once, here. A failure becomes an unchecked RuntimeException
            // because the constructor declares no checked exceptions.
            strHome = WLEInitialContextFactory.getIt().orb().
		object_to_string(IIOPSupport.java2Corba(home));
	}catch(Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException(e.getMessage());
	}
    }

    public EJBHome getEJBHome() {
        if (home == null) {
	    try {
		org.omg.CORBA.Object corb = WLEInitialContextFactory.getIt().orb()
		    .string_to_object(strHome);
		home = (EJBHome)IIOPSupport.corba2Java(corb);
	    }catch(Exception e) {
		e.printStackTrace();
		// getEJBHome declares no RemoteException, so resolution failures are unchecked here as
		// well.
		throw new RuntimeException(e.getMessage());
	    }
        }
        return home;
    }
}
