package com.soldarex.jndi;

import com.soldarex.Tobj.LName;
import com.soldarex.util.Messages;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

// // //
// The NameParser class for the JNDI Service Provider.
// // //
class FactoryNameParser implements NameParser {
  /**
   * Lengths up to 128 are accepted; a 129-character name raises SizeLimitExceededException.
   */
  private static final int LNAME_MAX_STRLEN = 128;
  static Properties syntax = new Properties();
  static {
    // Flat syntax: the whole string is a single component with no separators, and comparison is
    // case-sensitive.
    syntax.put("jndi.syntax.direction", "flat");
    syntax.put("jndi.syntax.ignorecase", "false");
  }

  // // //
  // JNDI method to parse a name.
  // // //
  public Name parse(String name) throws NamingException {
    // Null and empty names are both rejected as invalid before any character check.
    if( name == null || name.length() == 0 )
      throw
        Exceptions.wInvalidNameException( Messages.format( 6, 49, "ERROR: Cannot parse an empty name" ) );

    // // //
    // Verify that the characters are valid for an LName variable
    // and check the length of the LName before returning it as a
    // flat CompoundName.
    // // //
    if( !LName.is_valid_string( name ) )
      throw
        Exceptions.wInvalidNameException(
          Messages.format( 6, 50, "ERROR: Invalid characters in name: \"{0}\"", name ) );

    // Characters are checked before length, so an overlong name with bad characters reports the
    // characters.
    if( name.length() > LNAME_MAX_STRLEN )
      throw
        Exceptions.wSizeLimitExceededException( Messages.format( 6, 51, "ERROR: Name exceeded maximum length" ) );

    return( new CompoundName( name, syntax ) );
  }
  
}  // end FactoryNameParser.
