// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

import java.io.IOException;
import java.lang.reflect.Method;

import weblogic.rmi.RemoteException;

public interface RemoteObjectReference {
    RuntimeDescriptor getDescriptor() throws RemoteException;

    Object getHostID();

    int getObjectID();

    Request getRequest(Method m, int methodIndex) throws IOException;

    Stub getStub() throws RemoteException;

    Object invokeMethod(Method method, Object[] args) throws Throwable;

    RemoteObjectReference referenceFromString(String stringRep) throws RemoteException;

    String referenceToString();
}
