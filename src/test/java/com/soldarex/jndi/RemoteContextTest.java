/*
 * Starts three domains once, one per authentication level 0, 1 and 2, each on a free port with one
 * user. An Echo object is registered after a first remote context has been opened and closed. The
 * tests then open InitialContexts through WLEInitialContextFactory and check which credentials
 * each level accepts, how lookup errors map, and that objects are served through the client ORB.
 * They also check that the shared bootstrap is released only when the last non-pool context
 * closes.
 */
package com.soldarex.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldarex.BootstrapFactory;
import com.soldarex.Tobj.TP;
import com.soldarex.rmi.iiop.IIOPSupport;
import com.soldarex.rmi.iiop.IIOPSupportM3Client;
import com.soldarex.rmi.iiop.Remotes.Echo;
import com.soldarex.rmi.iiop.Remotes.EchoImpl;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.rmi.PortableRemoteObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Remote contexts against domains of each authentication level. Every test leaves no bootstrap
 * behind, since the factory shares one until the last context closes.
 */
public class RemoteContextTest {
    /**
     * The port of the domain at each authentication level, indexed by level.
     */
    static int[] ports = new int[3];
    static EchoImpl served = new EchoImpl();

    @BeforeClass
    public static void startDomains() throws Exception {
        // Short connect timeouts make the dead-port case in authenticationAtEachLevel fail quickly
        // instead of waiting a long time.
        System.setProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:500:100");
        Properties users = new Properties();
        users.put("ada", "lovelace");
        for (int level = 0; level < 3; level++) {
            // Binding to port 0 gets a free port, and closing the socket leaves it for TP.start to
            // use.
            ServerSocket s = new ServerSocket(0);
            ports[level] = s.getLocalPort();
            s.close();
            TP.start(ports[level], level, "sys", users);
        }
        // Once a remote context has set the ORB class, objects are served through the client ORB.
        open(0, "none", null, null).close();
        TP.register_factory(IIOPSupport.java2Corba(served), "Echo");
    }

    static Context open(int level, String auth, String user, Object credentials) throws NamingException {
        return open("iiop://localhost:" + ports[level], auth, user, credentials);
    }

    /**
     * The client name and system password are set only when a user is given, so anonymous opens
     * send neither.
     */
    static Context open(String url, String auth, String user, Object credentials) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.soldarex.jndi.WLEInitialContextFactory");
        env.put(Context.PROVIDER_URL, url);
        // Each null argument leaves its key out of the environment entirely.
        if (auth != null)
            env.put(Context.SECURITY_AUTHENTICATION, auth);
        if (user != null) {
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(WLEContext.CLIENT_NAME, "tests");
            env.put(WLEContext.SYSTEM_PASSWORD, "sys");
        }
        if (credentials != null)
            env.put(Context.SECURITY_CREDENTIALS, credentials);
        return new InitialContext(env);
    }

    /**
     * The failure must be exactly the given class. A subclass fails assertEquals, and fail's
     * AssertionError is not caught here.
     */
    static void refused(Class expected, int level, String auth, String user, Object credentials) {
        try {
            open(level, auth, user, credentials);
            fail("opened");
        } catch (NamingException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void authenticationAtEachLevel() throws Exception {
        try {
            // A URL with no port is rejected by Tobj_Bootstrap as InvalidDomain, which maps to
            // CommunicationException.
            open("iiop://localhost", "none", null, null);
            fail("opened");
        } catch (CommunicationException e) {
        }
        // A port just freed has nothing listening on it. The error message must then point the
        // user at the URL.
        ServerSocket dead = new ServerSocket(0);
        dead.close();
        try {
            open("iiop://localhost:" + dead.getLocalPort(), "simple", "ada", "lovelace");
            fail("opened");
        } catch (NamingException e) {
            assertTrue(e.getMessage().indexOf("check the URL") >= 0);
        }
        open(0, "none", null, null).close();
        // Level 1 refuses an open with no user but accepts a user with no password. Level 2 needs
        // the right password under simple or strong, and refuses other mechanisms such as
        // kerberos.
        refused(AuthenticationException.class, 1, null, null, null);
        open(1, null, "ada", null).close();
        refused(AuthenticationException.class, 2, "kerberos", "ada", "lovelace");
        refused(AuthenticationException.class, 2, "simple", "ada", null);
        refused(AuthenticationException.class, 2, "simple", "ada", "babbage");
        // Credentials may be a byte array as well as a String.
        open(2, "simple", "ada", "lovelace".getBytes("UTF-8")).close();
        refused(AuthenticationException.class, 2, "strong", "ada", "babbage");
        open(2, "strong", "ada", "lovelace").close();
    }

    @Test
    public void lookupOfFactories() throws Exception {
        Context ctx = open(2, "simple", "ada", "lovelace");
        try {
            Echo echo = (Echo) PortableRemoteObject.narrow(ctx.lookup("Echo"), Echo.class);
            assertEquals(7, echo.add(3, 4));
            assertTrue(ctx.getNameParser("").parse("Echo") instanceof CompoundName);
            // "Missing" is well formed but not registered, so it gives NameNotFound. The empty and
            // spaced names break the character rules, and 129 characters exceed the length limit.
            String[] names = { "Missing", "", "two words", new String(new char[129]).replace('\0', 'n') };
            Class[] errors = { NameNotFoundException.class, InvalidNameException.class, InvalidNameException.class, SizeLimitExceededException.class };
            for (int i = 0; i < names.length; i++) {
                try {
                    ctx.lookup(names[i]);
                    fail(names[i]);
                } catch (NamingException e) {
                    assertEquals(names[i], errors[i], e.getClass());
                }
            }
        } finally {
            // Closing in finally keeps the bootstrap count correct even when an assertion fails,
            // since later tests check that it gets released.
            ctx.close();
        }
    }

    @Test
    public void servedThroughTheClientOrb() throws Exception {
        // startDomains has already opened a remote context, which switched IIOPSupport to its
        // client-ORB form.
        assertTrue(IIOPSupport.getIt() instanceof IIOPSupportM3Client);
        Context ctx = open(0, "none", null, null);
        assertEquals("ab", ((Echo) ctx.lookup("Echo")).concat("a", "b"));
        ctx.close();
    }

    @Test
    public void lastCloseReleasesTheBootstrap() throws Exception {
        Context first = open(2, "simple", "ada", "lovelace");
        // Both contexts share one bootstrap and its logon, so second opens with a wrong password
        // and still works. The repeated close of first must not release the bootstrap.
        Context second = open(2, "simple", "ada", "babbage");
        first.close();
        first.close();
        assertEquals(2, ((Echo) second.lookup("Echo")).add(1, 1));
        second.close();
        // Once second closes, the bootstrap is gone, so a fresh logon with the wrong password is
        // refused again.
        refused(AuthenticationException.class, 2, "simple", "ada", "babbage");

        // Four threads each open and close 50 contexts at the same time to check the count under
        // contention. Any Throwable they record fails the test after the joins.
        final Throwable[] failure = new Throwable[1];
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread() {
                public void run() {
                    try {
                        for (int i = 0; i < 50; i++)
                            open(2, "simple", "ada", "lovelace").close();
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                }
            };
            threads[t].start();
        }
        for (int t = 0; t < threads.length; t++)
            threads[t].join();
        assertNull(failure[0]);
        // With every thread done, the count must be back to zero, so a wrong password is refused.
        refused(AuthenticationException.class, 2, "simple", "ada", "babbage");
    }

    @Test
    public void poolContextsAreNotCounted() throws Exception {
        BootstrapFactory.definePool("east", "iiop://localhost:" + ports[2]);
        // A pool context needs no credentials in its environment.
        open("wlepool://east", null, null, null).close();
        Context remote = open(2, "simple", "ada", "lovelace");
        Context pooled = open("wlepool://east", null, null, null);
        // The remote context closes while the pool context is still open. Since pool contexts are
        // not counted, this close alone must release the bootstrap, and the refused open below
        // proves it.
        remote.close();
        pooled.close();
        refused(AuthenticationException.class, 2, "simple", "ada", "babbage");
    }
}
