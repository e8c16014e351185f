// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

import java.io.Serializable;

/**
 * Base of the generated stubs; a stub calls its object through its reference.
 */
public abstract class Stub implements Serializable {
    private RemoteObjectReference ref;

    public static RemoteObjectReference getRemoteObjectReference(Stub stub) {
        return stub.ref;
    }

    public static void setRemoteObjectReference(Stub stub, RemoteObjectReference ref) {
        stub.ref = ref;
    }
}
