/*
 * A read-only JNDI context over one FactoryFinder. lookup validates the name with
 * FactoryNameParser, asks the finder for the single factory with that id, and turns the CORBA
 * reference into a Java stub. CORBA user and system exceptions are mapped to naming exceptions
 * along the way. Every bind, rename, list and subcontext operation throws
 * OperationNotSupportedException. close acts once per context and, unless the context is pooled,
 * tells WLEInitialContextFactory to release its shared bootstrap.
 */
package com.soldarex.jndi;

import com.soldarex.Tobj.FactoryFinder;
import com.soldarex.Tobj_Bootstrap;
import com.soldarex.rmi.iiop.IIOPSupport;
import com.soldarex.util.Messages;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

// // //
// The Context of the JNDI Service Provider: a flat namespace of the
// factories that the domain's FactoryFinder knows.
// // //
class WLEFactoryContext implements Context {
  /**
   * A clone of the caller's table, so that add/removeFromEnvironment change only this context's
   * copy and not the caller's Hashtable.
   */
  private Hashtable env;
  private FactoryFinder ff;
  private Tobj_Bootstrap bs;
  /**
   * Passed to Exceptions.corba2NamingException, which maps some server-side exceptions to plain
   * NamingException when this is true.
   */
  private boolean is_remote;
  /**
   * True for a context obtained from a pool. Closing such a context leaves the bootstrap alone.
   */
  private boolean pooled;
  /**
   * Guards close, so that a second call returns at once and cannot release the bootstrap twice.
   */
  private boolean closed = false;

  WLEFactoryContext( Hashtable env, FactoryFinder ff, Tobj_Bootstrap bs, boolean is_remote, boolean pooled ) {
    this.env = ( env == null ? new Hashtable() : (Hashtable)env.clone() );
    this.ff = ff;
    this.bs = bs;
    this.is_remote = is_remote;
    this.pooled = pooled;
  }

  // // //
  // Look a factory up by name and hand it back as a stub.
  // // //
  public Object lookup( String name ) throws NamingException {
    // Parsing runs first so that null, non-printable or over-long names fail with the parser's
    // naming exception before any remote call. The parsed Name is discarded, and the original
    // string is what goes to the finder.
    new FactoryNameParser().parse( name );
    try {
      return ( IIOPSupport.corba2Java( ff.find_one_factory_by_id( name ) ) );
    }
    catch( org.omg.CORBA.UserException ue ) {
      throw Exceptions.corba2NamingException( ue, name, is_remote );
    }
    catch( org.omg.CORBA.SystemException se ) {
      throw Exceptions.corba2NamingException( se, name, is_remote );
    }
    catch( java.rmi.RemoteException re ) {
      // A RemoteException is reported as a failure to make a stub, with the name quoted in the
      // message and the cause attached.
      throw Exceptions.wNamingException(
        Messages.format( 6, 16, "ERROR: Cannot make a stub for the object named \"{0}\"", name ), re );
    }
  }

  public Object lookup( Name name ) throws NamingException {
    // Turned into its string form and checked again by lookup(String).
    return ( lookup( name.toString() ) );
  }

  public Object lookupLink( String name ) throws NamingException {
    // The flat factory namespace holds no links, so lookupLink behaves exactly like lookup.
    return ( lookup( name ) );
  }

  public Object lookupLink( Name name ) throws NamingException {
    return ( lookup( name ) );
  }

  public NameParser getNameParser( String name ) throws NamingException {
    // The name argument is ignored, because the one flat namespace has a single parser.
    return ( new FactoryNameParser() );
  }

  public NameParser getNameParser( Name name ) throws NamingException {
    return ( new FactoryNameParser() );
  }

  // // //
  // The last context to close releases the bootstrap; a pool context
  // leaves it to the pool.
  // // //
  public void close() throws NamingException {
    synchronized( this ) {
      if( closed )
        return;
      closed = true;
    }
    // Only the flag test-and-set sits inside the lock. releaseBootstrap runs outside it, yet still
    // at most once per context, because closed is already true. Pooled contexts are not counted by
    // the factory, so they must not release.
    if( !pooled )
      WLEInitialContextFactory.releaseBootstrap();
  }

  public Hashtable getEnvironment() throws NamingException {
    // Returns the live table, not a copy, so changes made to it affect this context.
    return ( env );
  }

  public Object addToEnvironment( String propName, Object propVal ) throws NamingException {
    return ( env.put( propName, propVal ) );
  }

  public Object removeFromEnvironment( String propName ) throws NamingException {
    return ( env.remove( propName ) );
  }

  // // //
  // The namespace is flat: a name composes to itself.
  // // //
  public Name composeName( Name name, Name prefix ) throws NamingException {
    // The prefix is ignored. A clone is returned so that the caller can change the result without
    // altering the argument.
    return ( (Name)name.clone() );
  }

  public String composeName( String name, String prefix ) throws NamingException {
    return ( name );
  }

  public String getNameInNamespace() throws NamingException {
    // Empty, because this context is the root of its only namespace.
    return ( "" );
  }

  // // //
  // Factories are registered by the domain, not through JNDI.
  // // //
  private static OperationNotSupportedException notSupported( int number, String operation ) {
    return Exceptions.wOperationNotSupportedException(
      Messages.format( 6, number, "ERROR: Operation not supported by this naming service: {0}", operation ) );
  }

  public void bind( String name, Object obj ) throws NamingException {
    throw notSupported( 17, "bind" );
  }

  public void bind( Name name, Object obj ) throws NamingException {
    throw notSupported( 17, "bind" );
  }

  public void rebind( String name, Object obj ) throws NamingException {
    throw notSupported( 18, "rebind" );
  }

  public void rebind( Name name, Object obj ) throws NamingException {
    throw notSupported( 18, "rebind" );
  }

  public void unbind( String name ) throws NamingException {
    throw notSupported( 19, "unbind" );
  }

  public void unbind( Name name ) throws NamingException {
    throw notSupported( 19, "unbind" );
  }

  public void rename( String oldName, String newName ) throws NamingException {
    throw notSupported( 20, "rename" );
  }

  public void rename( Name oldName, Name newName ) throws NamingException {
    throw notSupported( 20, "rename" );
  }

  public NamingEnumeration list( String name ) throws NamingException {
    throw notSupported( 21, "list" );
  }

  public NamingEnumeration list( Name name ) throws NamingException {
    throw notSupported( 21, "list" );
  }

  public NamingEnumeration listBindings( String name ) throws NamingException {
    throw notSupported( 22, "listBindings" );
  }

  public NamingEnumeration listBindings( Name name ) throws NamingException {
    throw notSupported( 22, "listBindings" );
  }

  public Context createSubcontext( String name ) throws NamingException {
    throw notSupported( 23, "createSubcontext" );
  }

  public Context createSubcontext( Name name ) throws NamingException {
    throw notSupported( 23, "createSubcontext" );
  }

  public void destroySubcontext( String name ) throws NamingException {
    throw notSupported( 24, "destroySubcontext" );
  }

  public void destroySubcontext( Name name ) throws NamingException {
    throw notSupported( 24, "destroySubcontext" );
  }

}  // end WLEFactoryContext.
