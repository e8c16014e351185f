/*
 * Keeps a stringified CORBA object reference and a primary key, and turns the reference back into
 * an EJBObject on demand through the ORB from WLEInitialContextFactory and IIOPSupport.corba2Java.
 * The resolved object sits in a transient field, so only the key and the string are serialized,
 * and readObject must read them in the order writeObject writes them.
 */
package com.soldarex.ejb.common;

import com.soldarex.jndi.WLEInitialContextFactory;
import com.soldarex.rmi.iiop.IIOPSupport;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

import weblogic.common.WLObjectInput;
import weblogic.common.WLObjectOutput;
import weblogic.common.WLSerializable;

/**
 * Provide a Handle to any EJB Object.
 *
 */
public class HandleImpl implements Handle, WLSerializable {
    private String strObj;
    Object primaryKey;
    private transient EJBObject eo;

    public HandleImpl(String strObj, Object primaryKey) {
	this.strObj = strObj;
	this.primaryKey = primaryKey;
    }

    public EJBObject getEJBObject()
	throws RemoteException
    {
        // A successful resolution is cached for later calls; a failure leaves eo null, so the next
        // call tries again.
        if (eo == null) {
	    try {
            org.omg.CORBA.Object corb = WLEInitialContextFactory.getIt().orb()
                .string_to_object(strObj);
	    // resolve the stringified reference back into a Java object
	    eo = (EJBObject)IIOPSupport.corba2Java(corb);
	    }catch(Exception e) {
		e.printStackTrace();
		// A bad string or a failed cast ends up here, and only the message is passed on, not the
		// cause.
		throw new RemoteException(e.getMessage());
	    }
        }
        return eo;
    }

    public Object getPrimaryKey() {
	return primaryKey;
    }

    // custom serialization
    public void readObject(WLObjectInput wloi) throws IOException, ClassNotFoundException {
        // The key comes first and the string second, which matches writeObject.
        primaryKey = wloi.readObjectWL();
        strObj = wloi.readString();
    }

    // custom serialization
    public void writeObject(WLObjectOutput wloo) throws IOException {
        wloo.writeObjectWL(primaryKey);
        wloo.writeString(strObj);
    }

}
