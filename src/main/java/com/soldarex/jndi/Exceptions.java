/*
 * Turns CORBA and naming-service exceptions into JNDI NamingException subclasses, and builds JNDI
 * exceptions with an optional root cause. corba2NamingException picks a subclass by testing the
 * exception's type in a fixed order, formats its message through Messages.format, and then hands
 * the result to wNamingException. Every w* helper also ends in that method, which attaches the
 * root cause and, when debug logging is on, prints the cause's stack trace to the user log. Only
 * the public three-argument form can also write the explanation to the user log.
 */
package com.soldarex.jndi;

import com.soldarex.Tobj.CannotProceed;
import com.soldarex.Tobj.InvalidDomain;
import com.soldarex.Tobj.InvalidName;
import com.soldarex.Tobj.RegistrarNotAvailable;
import com.soldarex.TobjS.OverFlow;
import com.soldarex.util.Debug;
import com.soldarex.util.Messages;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.SystemException;
import org.omg.CosLifeCycle.NoFactory;

// // //
// Helper class for wrapping CORBA errors in JNDI exceptions.
// // //
public class Exceptions {
  // // //
  // Convert a CORBA exception to a NamingException.
  // // //
  static NamingException corba2NamingException( Exception ce, String name, boolean is_remote ) {
    String msg = "";
    // The null-to-empty substitution is used only by the invalid-name message.
    String msgname = (name == null ? "" : name);

    NamingException ne;
    // The Tobj types match in every case, but the TobjS types match only when is_remote is false;
    // for example, a TobjS.CannotProceed with is_remote true skips this branch and goes on to the
    // later tests.
    if( ce instanceof CannotProceed | ( !is_remote && ce instanceof com.soldarex.TobjS.CannotProceed ) ) {
      msg = Messages.format( 6, 40, "ERROR: Could not proceed with naming operation" );
      ne = new ConfigurationException( msg );
    }
    else if( ce instanceof InvalidName | ( !is_remote && ce instanceof com.soldarex.TobjS.InvalidName ) ) {
      msg = Messages.format( 6, 41, "ERROR: Invalid name provided for naming operation: \"{0}\"", msgname );
      ne = new InvalidNameException( msg );
    }
    else if( !is_remote && ce instanceof OverFlow ) {
      msg = Messages.format( 6, 42, "ERROR: Size limit exceeded on naming operation" );
      ne = new SizeLimitExceededException( msg );
    }
    else if( ce instanceof RegistrarNotAvailable | ( !is_remote && ce instanceof com.soldarex.TobjS.RegistrarNotAvailable ) ) {
      msg = Messages.format( 6, 43, "ERROR: Underlying naming service is unavailable" );
      ne  = new ServiceUnavailableException( msg );
    }
    else if( ce instanceof InvalidDomain )
    {
      msg = Messages.format( 6, 44, "ERROR: Invalid domain provided for naming service: \"{0}\"", name );
      ne = new CommunicationException( msg );
    }
    else if( ce instanceof NoFactory ) {
      msg = Messages.format( 6, 45, "ERROR: Name not found: \"{0}\"", name );
      ne = new NameNotFoundException( msg );
    }
    else if( ce instanceof NO_PERMISSION ) {
      msg = Messages.format( 6, 46, "ERROR: Could not complete naming operation due to underlying permission failure" );
      ne  = new NoPermissionException( msg );
    }
    else if( ce instanceof SystemException ) {
      msg = Messages.format( 6, 47, "ERROR: Could not complete naming operation due to underlying SystemException" );
      ne = new NamingException( msg );
    }
    else {
      msg = Messages.format( 6, 48, "ERROR: Could not complete naming operation due to underlying Exception" );
      ne = new NamingException( msg );
    }

    // Uses the two-argument wrapper, so no explanation is logged here, and ce becomes the root
    // cause.
    return ( wNamingException( ne, ce ) );
  }

  // // //
  // Convert a CORBA exception to a NamingException.
  // // //
  static NamingException corba2NamingException( Exception ce, boolean is_remote ) {
    // The empty name fills the placeholder in the name-bearing messages.
    return ( corba2NamingException( ce, "", is_remote ) );
  }

  // // //
  // JNDI Exception wrapping helper functions.
  // // //
  static AuthenticationException wAuthenticationException( String s ) {
    // Passing null means wNamingException attaches no root cause and prints no trace.
    return ( wAuthenticationException( s, null ) );
  }
  static AuthenticationException wAuthenticationException( String s, Exception re ) {
    // The cast works because wNamingException returns the same instance it was given.
    return ( (AuthenticationException)wNamingException( new AuthenticationException( s ), re ) );
  }

  static ConfigurationException wConfigurationException( String s ) {
    return ( wConfigurationException( s, null ) );
  }
  static ConfigurationException wConfigurationException( String s, Exception re ) {
    return ( (ConfigurationException)wNamingException( new ConfigurationException( s ), re ) );
  }

  static InvalidNameException wInvalidNameException( String s ) {
    return ( wInvalidNameException( s, null ) );
  }
  static InvalidNameException wInvalidNameException( String s, Exception re ) {
    return ( (InvalidNameException)wNamingException( new InvalidNameException( s ), re ) );
  }

  static NameAlreadyBoundException wNameAlreadyBoundException( String s ) {
    return ( wNameAlreadyBoundException( s, null ) );
  }
  static NameAlreadyBoundException wNameAlreadyBoundException( String s, Exception re ) {
    return ( (NameAlreadyBoundException)wNamingException( new NameAlreadyBoundException( s ), re ) );
  }

  static NameNotFoundException wNameNotFoundException( String s ) {
    return ( wNameNotFoundException( s, null ) );
  }
  static NameNotFoundException wNameNotFoundException( String s, Exception re ) {
    return ( (NameNotFoundException)wNamingException( new NameNotFoundException( s ), re ) );
  }

  static NamingException wNamingException( String s ) {
    return ( wNamingException( s, null ) );
  }
  static NamingException wNamingException( String s, Exception re ) {
    return ( wNamingException( new NamingException( s ), re ) );
  }
  /**
   * Every non-public wrapper goes through here with writeLog false.
   */
  static NamingException wNamingException( NamingException ne, Exception re ) {
    return ( wNamingException( ne, re, false ) );
  }
    /**
     * When writeLog is true, the explanation is logged before the cause is handled, and it is
     * logged even when re is null.
     */
    public static NamingException wNamingException( NamingException ne, Exception re, boolean writeLog ) {
	if (writeLog)
	    Messages.userlog(ne.getExplanation());
	
    // With a null re, ne is returned unchanged, with no root cause and no trace.
    if( re != null ) {
	ne.setRootCause( re );
	// The stack trace is printed only when debug logging is on, and it goes to
	// Messages.userlogStream rather than stderr.
	if( Debug.debugLog() )
	    re.printStackTrace( Messages.userlogStream );
    }
    return( ne );
  }

  /**
   * Same pattern as the other single-argument helpers: a message only, with no root cause.
   */
  static NotContextException wNotContextException( String s ) {
    return ( wNotContextException( s, null ) );
  }
  static NotContextException wNotContextException( String s, Exception re ) {
    return ( (NotContextException)wNamingException( new NotContextException( s ), re) );
  }

  static OperationNotSupportedException wOperationNotSupportedException( String s ) {
    return ( wOperationNotSupportedException( s, null ) );
  }
  static OperationNotSupportedException wOperationNotSupportedException( String s, Exception re ) {
    return ( (OperationNotSupportedException)wNamingException( new OperationNotSupportedException( s ), re ) );
  }

  /**
   * The name parser uses this for names longer than its maximum length.
   */
  static SizeLimitExceededException wSizeLimitExceededException( String s ) {
    return ( wSizeLimitExceededException( s, null ) );
  }
  static SizeLimitExceededException wSizeLimitExceededException( String s, Exception re ) {
    return ( (SizeLimitExceededException)wNamingException( new SizeLimitExceededException( s ), re ) );
  }

}  // end Exceptions.
