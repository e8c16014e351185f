// Stand-in for the domain and server runtime that hosts this library (a host, not rebuilt here).
// start() plays the host's part: it makes the server's ORB listen on the given loopback port and
// serves the domain's FactoryFinder and PrincipalAuthenticator there by corbaloc.
package com.soldarex.Tobj;

import com.soldarex.Tobj_Bootstrap;
import com.sun.corba.ee.impl.orb.ORBImpl;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosLifeCycle.NoFactory;
import org.omg.Security.AuthenticationStatus;
import org.omg.Security.OpaqueHolder;
import org.omg.Security.SecAttribute;
import org.omg.SecurityLevel2.CredentialsHolder;

public class TP {
    // The method code that session authentication sends.
    private static final int AUTH_METHOD = 1128616532;

    private static ORB orb;
    private static Tobj_Bootstrap bootstrap;
    private static Hashtable factories = new Hashtable();

    /**
     * Starts a domain; the later one started is the server's own. authLevel is an AuthType value;
     * userPasswords maps each principal to its password.
     */
    public static synchronized void start(int port, int authLevel, String systemPassword,
                                          Properties userPasswords) throws UserException {
        Properties p = new Properties();
        p.put("com.sun.corba.ee.ORBServerHost", "localhost");
        p.put("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        ORB o = ORB.init((String[]) null, p);
        Finder finder = new Finder();
        Authenticator authenticator = new Authenticator(authLevel, systemPassword, userPasswords);
        o.connect(finder);
        o.connect(authenticator);
        ((ORBImpl) o).register_initial_reference("FactoryFinder", finder);
        ((ORBImpl) o).register_initial_reference("PrincipalAuthenticator", authenticator);
        bootstrap = new Tobj_Bootstrap(o, "iiop://localhost:" + port);
        orb = o;
    }

    public static ORB orb() {
        return orb;
    }

    public static Tobj_Bootstrap bootstrap() {
        return bootstrap;
    }

    public static void register_factory(org.omg.CORBA.Object factory, String factory_id) {
        factories.put(factory_id, factory);
    }

    static class Finder extends _FactoryFinderImplBase {
        public org.omg.CORBA.Object find_one_factory_by_id(String factory_id) throws NoFactory {
            org.omg.CORBA.Object factory = (org.omg.CORBA.Object) factories.get(factory_id);
            if (factory == null)
                throw new NoFactory(factory_id);
            return factory;
        }
    }

    static class Authenticator extends _PrincipalAuthenticatorImplBase {
        private int authLevel;
        private String systemPassword;
        private Properties userPasswords;

        Authenticator(int authLevel, String systemPassword, Properties userPasswords) {
            this.authLevel = authLevel;
            this.systemPassword = systemPassword;
            this.userPasswords = userPasswords;
        }

        public AuthType get_auth_type() {
            return AuthType.from_int(authLevel);
        }

        public AuthenticationStatus logon(String user_name, String client_name, String system_password,
                                          String user_password, byte[] user_data) {
            if (authLevel >= AuthType._TOBJ_SYSAUTH && !system_password.equals(systemPassword))
                return AuthenticationStatus.SecAuthFailure;
            if (authLevel >= AuthType._TOBJ_APPAUTH
                && !passwordMatches(user_name, user_password.length() > 0 ? utf8(user_password) : user_data))
                return AuthenticationStatus.SecAuthFailure;
            return AuthenticationStatus.SecAuthSuccess;
        }

        public AuthenticationStatus authenticate(int method, String security_name, byte[] auth_data,
                                                 SecAttribute[] privileges, CredentialsHolder creds,
                                                 OpaqueHolder continuation_data, OpaqueHolder auth_specific_data) {
            continuation_data.value = new byte[0];
            auth_specific_data.value = new byte[0];
            if (method != AUTH_METHOD || !passwordMatches(security_name, auth_data))
                return AuthenticationStatus.SecAuthFailure;
            return AuthenticationStatus.SecAuthSuccess;
        }

        private boolean passwordMatches(String user, byte[] given) {
            String password = userPasswords.getProperty(user);
            return password != null && Arrays.equals(utf8(password), given);
        }

        private static byte[] utf8(String s) {
            try {
                return s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new org.omg.CORBA.INTERNAL(e.toString());
            }
        }
    }
}
