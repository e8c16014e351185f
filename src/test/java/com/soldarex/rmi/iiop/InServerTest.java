/*
 * Starts an in-process TP server on a free port, registers an EchoImpl under "Echo", and checks
 * behaviour that holds only inside that server. startServer must run first because it fills the
 * shared port and ctx fields, and ctx is built with no provider URL. Handles, home handles and
 * metadata go through Java serialization in roundTrip, or through WLObjectOutput, and must still
 * reach the served account, whose balance is 42. Other tests build their own contexts from env to
 * check named pools and loading a class from a codebase, and one checks references written as
 * text.
 */
package com.soldarex.rmi.iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldarex.BootstrapFactory;
import com.soldarex.Tobj.TP;
import com.soldarex.ejb.common.HandleImpl;
import com.soldarex.ejb.common.HomeHandleImpl;
import com.soldarex.ejb.common.WleEJBMetaDataImpl;
import com.soldarex.jndi.WLEContext;
import com.soldarex.jndi.WLEInitialContextFactory;
import com.soldarex.rmi.iiop.Remotes.Account;
import com.soldarex.rmi.iiop.Remotes.AccountHome;
import com.soldarex.rmi.iiop.Remotes.AccountHomeImpl;
import com.soldarex.rmi.iiop.Remotes.AccountImpl;
import com.soldarex.rmi.iiop.Remotes.Echo;
import com.soldarex.rmi.iiop.Remotes.EchoImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import weblogic.common.WLObjectInput;
import weblogic.common.WLObjectOutput;

/**
 * Inside the server: contexts with no provider URL or with a pool, handles, references as text
 * and the codebase.
 */
public class InServerTest {
    /**
     * Set by startServer to a port the operating system reported as free; poolContexts builds its
     * pool URL from it.
     */
    static int port;
    static EchoImpl served = new EchoImpl();
    static AccountImpl account = new AccountImpl();
    /**
     * The home is built around the same account, so find on it leads back to balance 42.
     */
    static AccountHomeImpl home = new AccountHomeImpl(account);
    /**
     * The in-server context every test shares; it is created only after TP.start, so the server's
     * ORB already exists.
     */
    static Context ctx;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the operating system choose a free port, and the socket is closed so
        // TP.start can bind the same port.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        Properties users = new Properties();
        // The server is given a user table that holds one name and password pair.
        users.put("ada", "lovelace");
        TP.start(port, 2, "sys", users);
        // Registers the CORBA form of served under the name that every lookup of "Echo" in these
        // tests resolves.
        TP.register_factory(IIOPSupport.java2Corba(served), "Echo");
        ctx = new InitialContext(env(null));
    }

    /**
     * A null url leaves PROVIDER_URL out instead of storing null, which a Hashtable would reject
     * with a NullPointerException; leaving it out gives an in-server context.
     */
    static Hashtable env(String url) {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.soldarex.jndi.WLEInitialContextFactory");
        if (url != null)
            env.put(Context.PROVIDER_URL, url);
        return env;
    }

    /**
     * Returns a copy made by Java serialization in memory; closing the output first flushes every
     * buffered byte before toByteArray reads them.
     */
    static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void inServerContextUsesTheServersOrb() throws Exception {
        // Must be the same ORB instance, not merely an equal one, so the context opened with no
        // URL shares the server's ORB.
        assertSame(TP.orb(), WLEInitialContextFactory.getIt().orb());
        assertEquals(3, ((Echo) ctx.lookup("Echo")).add(1, 2));
    }

    @Test
    public void poolContexts() throws Exception {
        // The pool named "east" points back at this server's own port, so a lookup through it
        // reaches the registered Echo.
        BootstrapFactory.definePool("east", "iiop://localhost:" + port);
        Context pooled = new InitialContext(env("wlepool://east"));
        assertEquals(4, ((Echo) pooled.lookup("Echo")).add(2, 2));
        pooled.close();
        try {
            // No pool is defined under "west", so opening it must fail with a NamingException
            // whose message names the pool.
            new InitialContext(env("wlepool://west"));
            fail();
        } catch (NamingException e) {
            assertTrue(e.getMessage().indexOf("west") >= 0);
        }
    }

    @Test
    public void handlesAndMetaData() throws Exception {
        String ior = TP.orb().object_to_string(IIOPSupport.java2Corba(account));
        // The handle holds the account as an IOR string plus the key; after a serialization round
        // trip it must still resolve to the live account.
        HandleImpl handle = (HandleImpl) roundTrip(new HandleImpl(ior, "acct-1"));
        assertEquals(42, ((Account) handle.getEJBObject()).balance());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        WLObjectOutput out = new WLObjectOutput(bytes);
        // The same handle written through WLObjectOutput and read into an empty HandleImpl must
        // restore both the key and the reference.
        new HandleImpl(ior, "acct-1").writeObject(out);
        out.close();
        HandleImpl read = new HandleImpl(null, null);
        read.readObject(new WLObjectInput(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("acct-1", read.getPrimaryKey());
        assertEquals(42, ((Account) read.getEJBObject()).balance());

        String homeIor = TP.orb().object_to_string(IIOPSupport.java2Corba(home));
        HomeHandleImpl homeHandle = (HomeHandleImpl) roundTrip(new HomeHandleImpl(homeIor));
        assertEquals(42, ((AccountHome) homeHandle.getEJBHome()).find("acct-1").balance());

        // Metadata is built from the home object itself, with the remote interface given by class
        // name; after serialization it must resolve that name back to the very same Class.
        WleEJBMetaDataImpl meta = (WleEJBMetaDataImpl) roundTrip(new WleEJBMetaDataImpl(home,
            AccountHome.class.getName(), "java.lang.String", Account.class.getName(), false));
        assertEquals(42, ((AccountHome) meta.getEJBHome()).find("acct-1").balance());
        assertSame(Account.class, meta.getRemoteInterfaceClass());
    }

    @Test
    public void referencesAsText() throws Exception {
        org.omg.CORBA.Object ref = IIOPSupport.java2Corba(served);
        // Expected text: the scheme, host and port, then "<unknown>", then an RMI repository id
        // built from Echo_WLStub's class name with version 1.0.
        assertEquals("ior://localhost:" + port + "/<unknown>/RMI:" + Remotes.Echo_WLStub.class.getName() + ":1.0",
                     IIOPSupport.toString(ref));
        IIOPRemoteObjectReference one = new IIOPRemoteObjectReference(ref);
        // Built from a reference that was written as text and read back, so two distinct
        // references to one target must be equal and hash alike.
        IIOPRemoteObjectReference two = new IIOPRemoteObjectReference(TP.orb().string_to_object(TP.orb().object_to_string(ref)));
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
        assertTrue(one.toString().endsWith(IIOPSupport.toString(ref)));
        // Writing the reference to a string and reading it back must give an equal reference.
        assertEquals(one, one.referenceFromString(one.referenceToString()));
    }

    @Test
    public void classesMissingLocallyComeFromTheCodebase() throws Exception {
        File dir = new File("target/codebase");
        dir.mkdirs();
        File source = new File(dir, "Gift.java");
        FileWriter w = new FileWriter(source);
        w.write("public class Gift implements java.io.Serializable { public String toString() { return \"a gift\"; } }");
        w.close();
        // The compiler's run method returns 0 when compilation succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        URL codebase = dir.toURI().toURL();
        // A null parent means Gift is found only through the codebase directory and never through
        // the test's own class path.
        Object gift = new URLClassLoader(new URL[] { codebase }, null).loadClass("Gift").newInstance();
        // The bytes name a class that the test's class loader cannot see.
        byte[] bytes = IIOPSupport.serializeJavaObject(gift);

        Hashtable env = env(null);
        env.put(WLEContext.CODEBASE, codebase.toString());
        // The test expects the codebase set on this context to stay in effect after close, because
        // deserialization happens afterwards.
        new InitialContext(env).close();
        Object read = IIOPSupport.deserializeJavaObject(bytes);
        assertEquals("a gift", read.toString());
        // Gift must now be defined by the factory's loader, not by the URLClassLoader that created
        // the original.
        assertSame(WLEInitialContextFactory.getLoader(), read.getClass().getClassLoader());
    }
}
