/*
 * Starts a TP server on a free port, registers an EchoImpl under "Echo", and calls it through a
 * context whose provider URL is that port, so every call runs through Echo_WLStub and the IIOP
 * connection. connect must run before any test because it sets the shared ctx and echo fields, and
 * close ends the context after the last test. The tests cover primitive, string and value
 * arguments, remote references going in both directions, and how exceptions thrown on the server
 * reach the caller.
 */
package com.soldarex.rmi.iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldarex.Tobj.TP;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soldarex.rmi.iiop.Remotes.Echo;
import com.soldarex.rmi.iiop.Remotes.EchoException;
import com.soldarex.rmi.iiop.Remotes.EchoImpl;
import com.soldarex.rmi.iiop.Remotes.Value;

import weblogic.rmi.extensions.Stub;

/**
 * Calls through a stub, from a remote context, to an object that the domain serves through the
 * default ORB path.
 */
public class RemoteCallTest {
    static Context ctx;
    static EchoImpl served = new EchoImpl();
    static Echo echo;

    /**
     * Port 0 lets the operating system pick a free port; the socket is closed so the server can
     * bind it.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @BeforeClass
    public static void connect() throws Exception {
        int port = freePort();
        // Starts the server with an empty user table, matching the "none" authentication set on
        // the context below.
        TP.start(port, 0, "", new Properties());
        TP.register_factory(IIOPSupport.java2Corba(served), "Echo");
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.soldarex.jndi.WLEInitialContextFactory");
        env.put(Context.PROVIDER_URL, "iiop://localhost:" + port);
        env.put(Context.SECURITY_AUTHENTICATION, "none");
        ctx = new InitialContext(env);
        // The looked-up object is narrowed to Echo before the tests call through it as a stub.
        echo = (Echo) PortableRemoteObject.narrow(ctx.lookup("Echo"), Echo.class);
    }

    @AfterClass
    public static void close() throws Exception {
        ctx.close();
    }

    @Test
    public void servedThroughTheDefaultOrb() throws Exception {
        // IIOPSupport.getIt must be the IIOPSupportSun implementation in this setup.
        assertTrue(IIOPSupport.getIt() instanceof IIOPSupportSun);
        assertEquals(5, echo.add(2, 3));
    }

    @Test
    public void primitivesStringsAndValues() throws Exception {
        assertEquals(5, echo.add(2, 3));
        // 1 + 300 + 5000000000 exceeds the int range, so the byte and short must widen and the
        // long must arrive whole.
        assertEquals(1 + 300 + 5000000000L, echo.sum((byte) 1, (short) 300, 5000000000L));
        // 1.5f times 2.0 is exactly 3.0, so a zero delta is allowed.
        assertEquals(3.0, echo.scale(1.5f, 2.0), 0.0);
        assertEquals((short) -7, echo.negate((short) 7));
        assertFalse(echo.not(true));
        assertEquals('\u00e9', echo.next('\u00e8'));
        assertEquals("caf\u00e9 \u20ac", echo.concat("caf\u00e9", " \u20ac"));
        // copy returns n + 1 and s doubled, so Value(1, "ab") comes back as Value(2, "abab").
        Value v = echo.copy(new Value(1, "ab"));
        assertEquals(2, v.n);
        assertEquals("abab", v.s);
    }

    @Test
    public void remoteObjectsAndCallbacks() throws Exception {
        // self returns the served object itself, which arrives as a new stub whose reference must
        // equal echo's.
        Echo self = echo.self();
        assertEquals(9, self.add(4, 5));
        assertEquals(Stub.getRemoteObjectReference((Stub) echo), Stub.getRemoteObjectReference((Stub) self));
        // The server calls concat on a local EchoImpl passed in, so the call comes back into this
        // process: "hi" + " called back".
        assertEquals("hi called back", echo.callBack(new EchoImpl(), "hi"));
    }

    @Test
    public void exceptionsReachTheCaller() throws Throwable {
        try {
            // A declared checked exception arrives as itself, with its message intact.
            echo.fail("no funds");
            fail();
        } catch (EchoException e) {
            assertEquals("no funds", e.getMessage());
        }
        try {
            // A RemoteException thrown on the server arrives as a ServerException, with the
            // original as its cause.
            echo.remoteFail();
            fail();
        } catch (weblogic.rmi.ServerException e) {
            assertEquals("server trouble", e.getCause().getMessage());
        }
        // The request is sent straight through the reference for Runnable.run, which Echo lacks;
        // the reply reaches the caller as a MarshalException whose message contains BAD_OPERATION.
        try {
            // GenericSkeleton answers an operation the object lacks with BAD_OPERATION.
            Stub.getRemoteObjectReference((Stub) echo).getRequest(Runnable.class.getMethod("run"), 0).sendReceive();
            fail();
        } catch (weblogic.rmi.MarshalException e) {
            assertTrue(e.getMessage().indexOf("BAD_OPERATION") >= 0);
        }
    }
}
