package com.soldarex;

import com.soldarex.Tobj.AuthType;
import com.soldarex.Tobj.InvalidDomain;
import com.soldarex.Tobj.InvalidName;
import com.soldarex.Tobj.PrincipalAuthenticatorHelper;

import java.util.Properties;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.Security.AuthenticationStatus;
import org.omg.Security.OpaqueHolder;
import org.omg.Security.SecAttribute;
import org.omg.SecurityLevel2.CredentialsHolder;

/**
 * The client's way into a domain given by a URL of the form iiop://host:port. It resolves the
 * domain's FactoryFinder and holds the security current through which the client logs on.
 */
public class Tobj_Bootstrap {
    private static final String IIOP = "iiop://";

    private ORB orb;
    private String hostPort;
    private SecurityCurrent current;

    public Tobj_Bootstrap(ORB orb, String url) throws InvalidDomain {
        // A null URL or any other scheme is rejected before anything is parsed.
        if (url == null || !url.startsWith(IIOP))
            throw new InvalidDomain(url);
        String address = url.substring(IIOP.length());
        int colon = address.lastIndexOf(':');
        if (colon <= 0)
            throw new InvalidDomain(url);
        int port;
        try {
            // A non-numeric or empty port, as in "host:abc" or "host:", throws
            // NumberFormatException and is reported as InvalidDomain.
            port = Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException nfe) {
            throw new InvalidDomain(url);
        }
        if (port <= 0 || port > 65535)
            throw new InvalidDomain(url);
        this.orb = orb;
        // The port is rebuilt from the parsed int, so "host:0080" is stored as "host:80".
        this.hostPort = address.substring(0, colon) + ":" + port;
        // Reach the domain now, so that a dead address fails here.
        if (resolveAtDomain("FactoryFinder")._non_existent())
            throw new InvalidDomain(url);
    }

    /**
     * Extra ORB properties for a remote connection; none are needed.
     */
    public static Properties getRemoteProperties() {
        return null;
    }

    /**
     * Synchronized so that threads asking for SecurityCurrent at the same moment share one
     * instance. FactoryFinder is resolved afresh on every call. Any other id raises InvalidName,
     * and a null id throws NullPointerException.
     */
    public synchronized org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        if (id.equals("FactoryFinder"))
            return resolveAtDomain(id);
        if (id.equals("SecurityCurrent")) {
            if (current == null)
                current = new SecurityCurrent();
            return current;
        }
        throw new InvalidName(id);
    }

    /**
     * The next SecurityCurrent request builds a new current, and with it a new authenticator
     * wrapper.
     */
    public synchronized void destroy_current() {
        current = null;
    }

    private org.omg.CORBA.Object resolveAtDomain(String key) {
        // For example, hostPort "localhost:2468" with key "FactoryFinder" gives
        // corbaloc:iiop:1.2@localhost:2468/FactoryFinder.
        return orb.string_to_object("corbaloc:iiop:1.2@" + hostPort + "/" + key);
    }

    /**
     * Not static, so that it can reach the enclosing bootstrap's resolveAtDomain.
     */
    private class SecurityCurrent extends LocalObject implements org.omg.SecurityLevel2.Current {
        private Authenticator authenticator;

        /**
         * The domain's authenticator is resolved and narrowed only on the first call, then reused
         * for the life of this current.
         */
        public synchronized org.omg.SecurityLevel2.PrincipalAuthenticator principal_authenticator() {
            if (authenticator == null)
                authenticator = new Authenticator(
                    PrincipalAuthenticatorHelper.narrow(resolveAtDomain("PrincipalAuthenticator")));
            return authenticator;
        }
    }

    /**
     * Forwards to the domain's authenticator. CORBA cannot marshal null strings or sequences, so
     * they are sent empty.
     */
    private static class Authenticator extends LocalObject implements com.soldarex.Tobj.PrincipalAuthenticator {
        private com.soldarex.Tobj.PrincipalAuthenticator domain;

        Authenticator(com.soldarex.Tobj.PrincipalAuthenticator domain) {
            this.domain = domain;
        }

        public AuthType get_auth_type() {
            return domain.get_auth_type();
        }

        public AuthenticationStatus logon(String user_name, String client_name, String system_password,
                                          String user_password, byte[] user_data) {
            // A null string becomes "" and a null byte array becomes a zero-length array.
            return domain.logon(notNull(user_name), notNull(client_name), notNull(system_password),
                                notNull(user_password), notNull(user_data));
        }

        public AuthenticationStatus authenticate(int method, String security_name, byte[] auth_data,
                                                 SecAttribute[] privileges, CredentialsHolder creds,
                                                 OpaqueHolder continuation_data, OpaqueHolder auth_specific_data) {
            // Only the security name and auth data are replaced. The privileges and the holders go
            // through exactly as given.
            return domain.authenticate(method, notNull(security_name), notNull(auth_data),
                                       privileges, creds, continuation_data, auth_specific_data);
        }

        private static String notNull(String s) {
            return s == null ? "" : s;
        }

        private static byte[] notNull(byte[] b) {
            return b == null ? new byte[0] : b;
        }
    }
}
