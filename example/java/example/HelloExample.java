package example;

import com.soldarex.Tobj.AuthType;
import com.soldarex.Tobj.TP;
import com.soldarex.jndi.WLEContext;
import com.soldarex.rmi.iiop.IIOPSupport;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Starts a domain on a free loopback port that asks for a system password and user credentials,
 * serves a Hello object there, then looks it up and calls it as a client would.
 */
public class HelloExample {
    public static void main(String[] args) throws Exception {
        // Binding port 0 picks a free port; the socket is closed at once so the domain can bind
        // that port itself.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();

        // The host's part: the domain and the object it serves.
        Properties users = new Properties();
        // The only user this domain knows: name ada with password lovelace.
        users.put("ada", "lovelace");
        // The system password given here is the one the client must send as
        // WLEContext.SYSTEM_PASSWORD below.
        TP.start(port, AuthType._TOBJ_APPAUTH, "domain-secret", users);
        HelloImpl hello = new HelloImpl();
        // The name registered here is the one the client looks up.
        TP.register_factory(IIOPSupport.java2Corba(hello), "Hello");

        // The client's part.
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.soldarex.jndi.WLEInitialContextFactory");
        env.put(Context.PROVIDER_URL, "iiop://localhost:" + port);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, "ada");
        env.put(WLEContext.CLIENT_NAME, "example");
        env.put(WLEContext.SYSTEM_PASSWORD, "domain-secret");

        // A wrong password first, so the logon is refused with a NamingException and the example
        // carries on.
        env.put(Context.SECURITY_CREDENTIALS, "babbage");
        try {
            new InitialContext(env);
        } catch (NamingException e) {
            System.out.println("Logon with a wrong password refused: " + e);
        }

        // The same environment with the right password now logs on.
        env.put(Context.SECURITY_CREDENTIALS, "lovelace");
        Context ctx = new InitialContext(env);
        // narrow turns the looked-up reference into the Hello interface.
        Hello remote = (Hello) PortableRemoteObject.narrow(ctx.lookup("Hello"), Hello.class);
        System.out.println(remote.greet("Ada"));
        System.out.println(remote.greet("Grace"));
        ctx.close();
        System.exit(0);
    }
}
