/*
 * A remote interface whose one call turns a name into a greeting.
 */
package example;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Hello extends Remote {
    String greet(String name) throws RemoteException;
}
