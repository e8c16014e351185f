package com.soldarex.rmi.iiop;

import com.soldarex.util.ByteArray;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import weblogic.rmi.internal.Utilities;

/**
 * Special instance of an object output stream that supports IIOP operation
 * and knows how to compactly marshall strings.
 * Strings are encoded as 8 bit characters if all of their characters fit,
 * to save marshalling costs.
 */
public class IIOPObjectOutputStream
  extends ObjectOutputStream
{

  /**
   * Shared by all streams, so the SecurityException is logged only once per VM.
   */
  private static boolean alreadyWarned = false;

  /**
   * Pool of 512-char scratch buffers shared by all streams; guarded by the ReusableCharArray.class
   * lock.
   */
  private static ReusableCharArray freeList;

  private static class ReusableCharArray {
    char cs[] = new char[512];
    ReusableCharArray next;
  }

  public IIOPObjectOutputStream( OutputStream os )
    throws IOException
  {
    super( os );

    try {
      this.enableReplaceObject(true);
    } catch( SecurityException se ) {
      // With enableReplaceObject refused, replaceObject is never called for this stream.
      if (alreadyWarned) return;
      Log.log( 2,
               "WARN: EnableReplaceObject failed: {0}", se );
      alreadyWarned = true;
    }
  }

  /**
   * Head of the wrappers handed out since the last flush, linked through ssw.next.
   */
  private SimpleStringWrapper used;

  /**
   * Releases all the wrapper strings handed out since the last flush.
   */

  public void flush()
    throws IOException
  {
    // Wrappers from replaceObject are valid only until this loop releases them.
    while(used != null) {
      SimpleStringWrapper ssw = used;
      used = ssw.next;
      ssw.release();
    }
    super.flush();
  }

  /*
   *  Takes a string and sees if it can fit into a byte array,
   *  by virtue of the fact that all the characters are at most 0xff.
   *  Returns null if it cannot fit.
   */

  private static ByteArray isASCIIString(Object obj) {


    if (obj instanceof String) {
      String s = (String) obj;

      int n = s.length();
      ReusableCharArray rca;
      char[] cs;
      // Longer strings would not fit a pooled 512-char buffer, so they get their own copy.
      if (n > 512) {
        rca = null;
        cs = s.toCharArray();
      }
      else {

        synchronized (ReusableCharArray.class) {
          if (freeList != null) {
            rca = freeList;
            freeList = rca.next;
          } else {
            rca = new ReusableCharArray();
          }
        }

        cs = rca.cs;
        s.getChars(0, n, cs, 0);
      }

      ByteArray ba = ByteArray.get(n);
      byte buf[] = ba.getArray();
      for (int i = 0; i < n; i++) {
        int c = cs[i]&0xffff;
        // The first char above 0xff gives up: the byte array is released and null returned.
        if (c > 0xff) {
          ba.release();
          ba = null;
          break;
        }
        buf[i] = (byte) c;
      }
      // The pooled buffer goes back whether or not the string fit.
      if (rca != null) {
        synchronized (ReusableCharArray.class) {
          rca.next = freeList;
          freeList = rca;
        }
      }
      return ba;
    }
    return null;
  }

  /**
   * Substitutes CORBA representations for remote objects and compact
   * wrappers for strings that fit in 8 bits.
   */
  protected Object replaceObject(Object obj) throws IOException {


    // Encode out the proper representation of a CORBA object.
    // If it's a stub, then no problem.
    // If it's a remote object, then we export it to get a CORBA object.


    if (obj == null) return obj;
    // Stubs go out as they are; only other remote objects are exported.
    if( obj instanceof weblogic.rmi.extensions.Stub)
      return obj;
    if (Utilities.isARemote(obj.getClass())){
      return IIOPSupport.corba2Java(IIOPSupport.getIt().export(obj));
    }

    if (obj instanceof org.omg.CORBA.Object) {
      return IIOPSupport.corba2Java((org.omg.CORBA.Object)obj);
    }

    // Check to see if the string will fit in a byte representation.
    // ssw.next is used to keep a linked list of allocated strings

    ByteArray ba = isASCIIString(obj);
    if (ba != null) {
      // Kept on the used list so flush can release it.
      SimpleStringWrapper ssw = SimpleStringWrapper.get(ba);
      ssw.next = used;
      used = ssw;
      return ssw;
    }
    return obj;
  }
}
