// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi;

public class NoSuchObjectException extends RemoteException {
    public NoSuchObjectException(String s) {
        super(s);
    }
}
