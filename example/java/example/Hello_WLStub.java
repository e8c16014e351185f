/*
 * A client stub for Hello. It finds greet's Method once, when the class loads. Each call then
 * writes the name into a request on this stub's remote reference and reads the reply string back.
 */
package example;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import weblogic.rmi.extensions.Request;
import weblogic.rmi.extensions.Stub;

// The stub of Hello, as the rmic of the user's toolkit writes it.
public final class Hello_WLStub extends Stub implements Hello {
    private static Method greetMethod;

    static {
        try {
            // If Hello had no greet(String), this would fail at class load with NoSuchMethodError
            // rather than on the first call.
            greetMethod = Hello.class.getMethod("greet", new Class[] { String.class });
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
    }

    public String greet(String name) throws RemoteException {
        try {
            Request r = Stub.getRemoteObjectReference(this).getRequest(greetMethod, 0);
            r.writeString(name);
            return r.sendReceive().readString();
        } catch (RemoteException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new UnexpectedException(t.toString());
        }
    }
}
