/*
 * Stores a stringified CORBA reference and resolves it through the ORB into an EJBHome on the
 * first getEJBHome call, caching it in a transient field so that default serialization carries
 * only the string.
 */
package com.soldarex.ejb.common;

import com.soldarex.jndi.WLEInitialContextFactory;
import com.soldarex.rmi.iiop.IIOPSupport;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;

/**
 * Provide a Handle to any EJB Home.
 *
 */
public class HomeHandleImpl implements HomeHandle, Serializable {
    private String strObj;
    private transient EJBHome home;

    public HomeHandleImpl(String strObj) {
	this.strObj = strObj;
    }

    public EJBHome getEJBHome()
	throws RemoteException
    {
        // After a failure home stays null, so a later call retries.
        if (home == null) {
	    try {
		org.omg.CORBA.Object corb = WLEInitialContextFactory.getIt().orb()
		    .string_to_object(strObj);
		home = (EJBHome)IIOPSupport.corba2Java(corb);
	    }catch(Exception e) {
		e.printStackTrace();
		throw new RemoteException(e.getMessage());
	    }
        }
        return home;
    }
}
