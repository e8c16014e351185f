// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi;

public class AccessException extends RemoteException {
    public AccessException(String s) {
        super(s);
    }
}
