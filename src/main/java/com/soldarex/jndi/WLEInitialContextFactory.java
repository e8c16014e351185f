package com.soldarex.jndi;

import com.soldarex.Tobj.AuthType;
import com.soldarex.Tobj.FactoryFinder;
import com.soldarex.Tobj.FactoryFinderHelper;
import com.soldarex.Tobj.InvalidDomain;
import com.soldarex.Tobj.TP;
import com.soldarex.Tobj_Bootstrap;
import com.soldarex.util.Messages;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.Security.AuthenticationStatus;
import org.omg.Security.OpaqueHolder;
import org.omg.Security.SecAttribute;
import org.omg.SecurityLevel2.CredentialsHolder;

/**
 * 
 * This class is used within the Java Naming and Directory
 * Interface (JNDI) framework.
 * @see javax.naming.Context
 * @see javax.naming.spi.InitialContextFactory
 * 
 * Following is the description on how this class is used:
 * 
 * <DL>
 * <DT>The property to set is:  <BR>
 * <DD>Context.INITIAL_CONTEXT_FACTORY=com.soldarex.jndi.WLEInitialContextFactory
 * <BR>
 * <DT>The URL to give is:  <BR>
 * <DD>java.naming.provider.url=iiop://host:port <BR>
 * or<BR>
 * <DD>java.naming.provider.url=wlepool://"YourPoolName"
 * </DL>
 * 
 * Depending on whether the URL you will provide is a connection 
 * string or a connection pool name, you will need to specify or 
 * at least check if you need to specify "Context.SECURITY_AUTHENTICATION", 
 * "Context.SECURITY_PRINCIPAL", and "Context.SECURITY_CREDENTIALS".
 */
public class WLEInitialContextFactory 
   implements InitialContextFactory
{

        
   final static public String WLEPOOL = "wlepool://";



   private static WLEInitialContextFactory THE_ONE = null;

   private static org.omg.CORBA.ORB orb = null;

   static private Tobj_Bootstrap bs = null;
   
   private static int contextUsecount=0;
   private static boolean doAuth=true;
   private static boolean is_remote=false;
   private static Loader  loader=new Loader();


   
   /*
   ** Add a new codebase entry to the loader and keep
   ** track of the entries.
   */
   private static synchronized void addCodeBase(URL url) {
      if (!codeBases.contains(url)) {
	 loader.addURL(url);
	 codeBases.add(url);
      }
   }
   private static Set codeBases=new HashSet();


    /**
     * Creates the singleton instance if it does not exist yet.
     */
    private static synchronized WLEInitialContextFactory createIt()
    {
        if (THE_ONE == null)
            THE_ONE = new WLEInitialContextFactory();
	return THE_ONE;
    }


    /*
    ** Allocate the bootstrap object.  If this is a remote
    ** connection it is allocated and remains allocated until
    ** the last context closes.  It's important to note that
    ** local connections do not allocate and never return a
    ** newly allocated bootstrap object.
    */
    private static synchronized Tobj_Bootstrap getBootstrap(String url)
				    throws InvalidDomain, NamingException {

	// The bootstrap is built once and shared. Later calls return the cached object whatever URL
	// they pass, until releaseBootstrap clears it.
	if (bs == null) {

	    // A null or empty URL selects the local ORB and bootstrap from TP. Any other value is
	    // treated as a remote address.
	    if ((url != null) && (url.length() > 0)) {

		// We have a remote URL, create our own bs object
		is_remote=true;
		Properties orbProp = Tobj_Bootstrap.getRemoteProperties();

		// If the ORBClass has not been specified try to set
		// a default since we know we've been asked for a remote
		// connection (user can override).
		if (System.getProperty("org.omg.CORBA.ORBClass") == null) {
		    if (orbProp == null)
			orbProp = new Properties();
		    orbProp.put("org.omg.CORBA.ORBClass", "com.soldarex.CORBA.iiop.ORB");
		    orbProp.put("org.omg.CORBA.ORBSingletonClass","com.soldarex.CORBA.idl.ORBSingleton");
		    System.setProperty("org.omg.CORBA.ORBClass", "com.soldarex.CORBA.iiop.ORB");
		    System.setProperty("org.omg.CORBA.ORBSingletonClass","com.soldarex.CORBA.idl.ORBSingleton");
		}
	
		try {
		    // The ORB of an earlier, released remote bootstrap is reused rather than left running.
		    if (orb == null)
			orb = ORB.init((String[])null, orbProp);
		}
		catch(org.omg.CORBA.SystemException se) {
		    throw Exceptions.wNamingException(
			    Messages.format(6, 1, "ERROR: Could not initialize the ORB"), se);
		}
		// Each new remote bootstrap starts out unauthenticated. The authentication block below
		// runs once for it.
		bs=new Tobj_Bootstrap(orb, url);
		// We need to do authentication for this remote
		// connection!
		doAuth=true;
	    }
	    else {
		// We don't have a URL. The user doesn't have a
		// reference to the ORB so we can just use the
		// default one.
		url=null;
		orb=TP.orb();
		bs=TP.bootstrap();
	    }
	}
	return bs;
    }
    /**
     * Create a Context object from the <b>environment</b> parameter.
     * @param env See Context.INITIAL_CONTEXT_FACTORY
     * @return a WLEFactoryContext object
     * @exception javax.naming.CommunicationException throws <b>NamingException</b>
     * if bootstraping failed
     * @exception javax.naming.AuthenticationException
     * if bootstraping was successful but username was invalid
     */
    public Context getInitialContext(Hashtable env)
    	throws NamingException
    {
	String url = null;
	com.soldarex.Tobj_Bootstrap bs=null;
	FactoryFinder ff = null;


        if (env != null)
            url = (String)env.get(Context.PROVIDER_URL);


	boolean pooled = url!=null && url.startsWith(WLEPOOL);
	if (pooled) {
	    String poolname = url.substring(WLEPOOL.length());
	    bs = com.soldarex.BootstrapFactory.getClientContext(poolname);
	    if (bs == null)
		throw Exceptions.wNamingException(
		   Messages.format(6, 52, "ERROR: Cannot obtain bootstrap object for connection pool: \"{0}\"", poolname));
	    // doAuth is static, so clearing it here also skips authentication for the next remote
	    // context until getBootstrap builds a new bootstrap and sets it back to true.
	    doAuth=false;
	}
	else {
        try {
	    bs=getBootstrap(url);
   	} catch (UserException ue) {
            throw Exceptions.corba2NamingException(ue, url, is_remote);
        } catch(org.omg.CORBA.SystemException se) {
            throw Exceptions.wNamingException(
                    Messages.format(6, 2, "ERROR: Could not create the Bootstrap object - check the URL"), se);
        }
	}


	/*
	** The user may provide a codebase to use for finding
	** this client's classes.
	*/
	if (env != null) {
		   // The codebase entry may be a URL or a String. Any other type, or a missing entry, is
		   // ignored without an error.
		   Object cb=env.get(WLEContext.CODEBASE);
		   if (cb instanceof URL) 
		       addCodeBase((URL)cb);
		   else if (cb instanceof String) {
		       try {
			   addCodeBase(new URL((String)cb));
		       } catch (java.net.MalformedURLException mue) {
			   throw Exceptions.wNamingException(Messages.format(6, 3, "ERROR: Malformed code base URL"), mue);
		       }
		   }
	}


	/*
	** The only time we actually attempt an authentication is
	** if this is a connection we've created.  We never authenticate
	** one we have obtained from the BootstrapFactory.
	** A single reference count is maintained.  As a new context
	** is created we increment the ref count.  When we obtain
	** it from the BootstrapFactory we need to do neither.  We
	** release the reference count in releaseBootstrap().
	*/
	synchronized(getClass()) {
 	    // The class lock serializes authentication and keeps doAuth consistent, since both the
 	    // bootstrap and its login state are static and shared by all contexts.
 	    if (is_remote && doAuth) {
		// We have a reference to a remote CORBA object (ie. here, bs).
		// So we need to do authentication.

		// Get the required authentication level
		String authReq = (String) env.get(Context.SECURITY_AUTHENTICATION);

		// If no level is given, "simple" is used. "none" skips authentication and leaves doAuth
		// true, so the next context tries again.
		if (authReq == null)
		    authReq = "simple";

		if (!authReq.equals("simple") && !authReq.equals("strong")) {
		    if (authReq.equals("none")) {
			// success
		    } else {
			throw Exceptions.wAuthenticationException(
					 Messages.format(6, 15, "ERROR: Invalid value specified for Context.SECURITY_AUTHENTICATION"));
		    }
		} else {
		    // We need to do authentication, therefore
		    // we need to get all of the values
		    // ready for the logon() call
		
		    String initialName = null;	// Context.SECURITY_PRINCIPAL
		    String clientName = null;	// WLEContext.CLIENT_NAME
		    String systemPassword = null;   // WLEContext.SYSTEM_PASSWORD
		    String initialPassword = null;  // Context.SECURITY_CREDENTIALS
		    byte[] initialData = null;
		    Object initialObj = null;
		
		    try
		    {
			initialName = (String) env.get(Context.SECURITY_PRINCIPAL);
		    } catch(ClassCastException e)
		    {
			throw Exceptions.wAuthenticationException(
					     Messages.format(6, 4, "ERROR: Invalid value specified for Context.SECURITY_PRINCIPAL"), e);
		    }
		
		    try
		    {
			clientName = (String) env.get(WLEContext.CLIENT_NAME);
		    } catch(ClassCastException e)
		    {
			throw Exceptions.wAuthenticationException(
					     Messages.format(6, 5, "ERROR: Invalid value specified for WLEContext.CLIENT_NAME"), e);
		    }
		
		    try
		    {
			systemPassword = (String) env.get(WLEContext.SYSTEM_PASSWORD);
		    } catch(ClassCastException e)
		    {
			throw Exceptions.wAuthenticationException(
					     Messages.format(6, 6, "ERROR: Invalid value specified for WLEContext.SYSTEM_PASSWORD"), e);
		    }	
		
		    try
		    {
			initialObj = env.get(Context.SECURITY_CREDENTIALS);
			// The credentials may be a String password or a byte array. Any other non-null type
			// fails the cast and is reported as invalid credentials.
			if(initialObj instanceof String)
			    initialPassword = (String) initialObj;
			else
			    initialData = (byte[]) initialObj;
		    } catch(ClassCastException e)
		    {
			throw Exceptions.wAuthenticationException(
					     Messages.format(6, 7, "ERROR: Invalid value specified for Context.SECURITY_CREDENTIALS"), e);
		    }
		    		
		    try {
		
			// get a reference to the Current object
			// so we can obtain the PrincipalAuthenticator
			// object and the AuthType.
		
			
			org.omg.CORBA.Object scref =
			    bs.resolve_initial_references("SecurityCurrent");
			org.omg.SecurityLevel2.Current secCurrent =
			    org.omg.SecurityLevel2.CurrentHelper.narrow(scref);
			org.omg.SecurityLevel2.PrincipalAuthenticator paref =
			    secCurrent.principal_authenticator();
			com.soldarex.Tobj.PrincipalAuthenticator principal =
			    com.soldarex.Tobj.PrincipalAuthenticatorHelper.narrow(paref);
		
			
			// check to see if the system responds to the right level of authentication
			if(!authReq.equals("strong"))
			{
			    AuthType authLevel = principal.get_auth_type();
			    switch(authLevel.value())
			    {
			    case AuthType._TOBJ_APPAUTH:
				// this level also needs the credentials
				if(initialObj == null)
				    throw Exceptions.wAuthenticationException(
							 Messages.format(6, 8, "ERROR: Missing required value for Context.SECURITY_CREDENTIALS"));
				// fall through
			    case AuthType._TOBJ_SYSAUTH:
				if(systemPassword == null)
				    throw Exceptions.wAuthenticationException(
							 Messages.format(6, 9, "ERROR: Missing required value for WLEContext.SYSTEM_PASSWORD"));
				if (initialName == null)
				    throw Exceptions.wAuthenticationException(
							 Messages.format(6, 10, "ERROR: Missing required value for Context.SECURITY_PRINCIPAL"));
				if (clientName == null)
				    throw Exceptions.wAuthenticationException(
							 Messages.format(6, 11, "ERROR: Missing required value for WLEContext.CLIENT_NAME"));
				break;
			    }
			}
		
			// Now we need to authenticate to the domain.
			// We might have to do it in one of 2 ways:
			//   - simple username/password
			//   - session authentication
			if (doAuth) {
			    AuthenticationStatus status;

			    // Session authentication
			    if (authReq.equals("strong")) {
				// This fixed method code is passed unchanged to authenticate for session
				// authentication.
				int    auth_method    = 1128616532;
				SecAttribute[] privileges=new SecAttribute[0];
				CredentialsHolder creds = new CredentialsHolder();
				OpaqueHolder continuation_data=new OpaqueHolder();
				OpaqueHolder auth_specific_data=new OpaqueHolder();
	
				// When only a String password was supplied, it is sent as its UTF-8 bytes.
				if (initialData==null) {
				    if (initialPassword == null)
					throw Exceptions.wAuthenticationException(
							 Messages.format(6, 8, "ERROR: Missing required value for Context.SECURITY_CREDENTIALS"));
				    initialData = initialPassword.getBytes("UTF8");
				}
    
				status = principal.authenticate(auth_method,
						initialName,
						initialData,
						privileges,
						creds,
						continuation_data,
						auth_specific_data
					     );	

			    }
			    else {	
				status = 
					principal.logon(initialName,
						    clientName,
						    systemPassword,
						    initialPassword,
						    initialData
				);
			    }
			    if (status != AuthenticationStatus.SecAuthSuccess) {
                                                // The count is raised first so that releaseBootstrap
                                                // can lower it again. This lets a failed first login
                                                // drop the count back to zero and destroy the shared
                                                // bootstrap.
                                                contextUsecount++;
                                                releaseBootstrap();
				throw Exceptions.wAuthenticationException(
						  Messages.format(6, 12, "ERROR: Authentication failure, status code = {0}", status.value()));
			    }

			    // Cleared only after a successful login, so a failed attempt is retried by the
			    // next context.
			    doAuth=false;	// we authenticated ok
			}
	
		
		    } catch(java.io.UnsupportedEncodingException ue)
		    { 
			throw Exceptions.wAuthenticationException(
					     Messages.format(6, 13, "ERROR: Authentication failure, unable to encode SECURITY_CREDENTIALS"), ue);
		    } catch(org.omg.CORBA.UserException ue)
		    { 
			throw Exceptions.corba2NamingException(ue, is_remote);
		    } catch(org.omg.CORBA.SystemException se)
		    {
			throw Exceptions.wAuthenticationException(
					     Messages.format(6, 14, "ERROR: Authentication failure"), se);
		    }
		}
	    }
  
	}

        try
	{
	    org.omg.CORBA.Object ffref = bs.resolve_initial_references("FactoryFinder");
            ff = FactoryFinderHelper.narrow(ffref);
	} catch(org.omg.CORBA.UserException ue)
	{
            throw Exceptions.corba2NamingException(ue, "FactoryFinder", is_remote);
	} catch(org.omg.CORBA.SystemException se)
	{
            throw Exceptions.corba2NamingException(se, "FactoryFinder", is_remote);
	}

	// The count rises only after every step has succeeded. Each returned context must be matched
	// by one releaseBootstrap call. A pool's bootstrap is not ours, so its contexts are not counted.
	// The count changes under the same class lock as releaseBootstrap. A remote bootstrap that
	// the last close released while this context was being made is shared again.
	synchronized(WLEInitialContextFactory.class) {
	    if (!pooled) {
		contextUsecount++;
		if (is_remote && WLEInitialContextFactory.bs == null)
		    WLEInitialContextFactory.bs = bs;
	    }
	}
        return (new WLEFactoryContext(env, ff, bs, is_remote, pooled));
    }


    /*
    ** Release access to the bootstrap, which also implies
    ** that the context no longer exists.  If it's a remote
    ** connection we actually clear the reference when the
    ** last context is released.
    */
    static synchronized void releaseBootstrap() {
	// Local bootstraps belong to TP and are never counted down or destroyed here.
	if (is_remote) {
	   --contextUsecount;
	   // The last remote context destroys the current security session and drops the bootstrap.
	   // The next request then builds a new one and authenticates again.
	   if (contextUsecount == 0) {
	       bs.destroy_current();
	       bs=null;
	   }
	}
    }




    /**
     * return the singleton instance of this class
     */
    public static WLEInitialContextFactory getIt()
    {
        // This unsynchronized check is only a fast path. createIt rechecks under the lock, so at
        // most one instance is ever made.
        return THE_ONE == null? createIt() : THE_ONE;
    }


    public static ClassLoader getLoader() {
        getIt();
	return loader;
    }

    static class Loader extends URLClassLoader {
	Loader(){
	    super(new URL[0]);
	}
	/**
	 * The method is overridden only to widen access, so the factory can add codebase URLs to this
	 * package-level loader.
	 */
	protected void addURL(URL url) {
	    super.addURL(url);
	}
    }

    public ORB orb() {
        return orb;
    }




}
