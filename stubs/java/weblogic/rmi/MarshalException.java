// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi;

public class MarshalException extends RemoteException {
    public MarshalException(String s) {
        super(s);
    }
}
