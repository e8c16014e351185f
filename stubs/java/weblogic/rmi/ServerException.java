// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi;

public class ServerException extends RemoteException {
    public ServerException(String s, Exception e) {
        super(s, e);
    }
}
