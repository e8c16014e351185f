package com.soldarex.rmi.iiop;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;

import weblogic.rmi.RemoteException;
import weblogic.utils.StackTraceUtils;

/**
 * Maps CORBA system exceptions to their RMI equivalents.
 */

public class CORBASystemExceptionMap {
  /**
   * Single shared instance, created on first use by createIt; volatile so getIt's unlocked check
   * never sees a half-built map.
   */
  static volatile CORBASystemExceptionMap THE_ONE;

  private Constructor generalRMIException;
  private Constructor marshalException;
  private Constructor unmarshalException;

  private Hashtable map = new Hashtable();

  private CORBASystemExceptionMap() {
    // Mapping table from CORBA system exceptions to RMI exceptions.

    map("COMM_FAILURE", "weblogic.rmi.MarshalException");

    map("INV_OBJREF","weblogic.rmi.NoSuchObjectException");

    map ("NO_PERMISSION", "weblogic.rmi.AccessException");

    // Marshalling problems, unknown operations and bad parameters all
    // point to a stub/skeleton mismatch.

    map ("MARSHAL", "weblogic.rmi.UnmarshalException");

    map ("BAD_OPERATION", "weblogic.rmi.UnmarshalException");

    map ("BAD_PARAM", "weblogic.rmi.UnmarshalException");

    map ("OBJECT_NOT_EXIST", "weblogic.rmi.NoSuchObjectException");

    // CORBA transaction exceptions.

    map ("TRANSACTION_REQUIRED", "javax.transaction.TransactionRequiredException" );
    map ("TRANSACTION_ROLLEDBACK", "javax.transaction.TransactionRolledbackException");
    map ("INVALID_TRANSACTION", "javax.transaction.InvalidTransactionException");

    // Anything unmapped is downgraded to a RemoteException.

    generalRMIException = getConstructor(RemoteException.class);
    // Used only when an UnmarshalException mapping is switched for a request that never completed.
    marshalException =  getConstructor(weblogic.rmi.MarshalException.class);
    unmarshalException =  getConstructor(weblogic.rmi.UnmarshalException.class);
  }

  /**
   * Synchronized, and rechecks null, so threads racing through getIt build only one map.
   */
  private synchronized static void createIt() {
    if (THE_ONE == null) {
      THE_ONE = new CORBASystemExceptionMap();
    }
  }

  /**
   * Every mapped exception must have a public (String) constructor; a missing one fails map
   * construction with AssertionError.
   */
  private Constructor getConstructor(Class c) {
    try {
      return c.getConstructor(String.class);
    } catch (NoSuchMethodException nsme) {
      throw new weblogic.utils.AssertionError(nsme);
    }
  }

  static CORBASystemExceptionMap getIt() {
    if (THE_ONE == null) {
      createIt();
    }
    return THE_ONE;
  }

  /**
   * sysEx is a simple name under org.omg.CORBA, e.g. "MARSHAL" becomes org.omg.CORBA.MARSHAL. Keys
   * are exact classes, and mapping the same name twice keeps the later entry.
   */
  private void map (String sysEx, String rmiExceptionName) {

    // Establish a mapping between a corba system exception (given by the
    // name) and a corresponding RMI Exception.

    // NOTE: We depend on the fact that the constructor for each exception takes
    // a single String argument, and will print out an exception containing
    // that as the explanation.

    try {
      map.put(Class.forName("org.omg.CORBA." + sysEx), getConstructor(Class.forName(rmiExceptionName)));
    } catch (ClassNotFoundException cnfe) {
      throw new weblogic.utils.AssertionError(cnfe);
    }
  }

  /**
   * Lookup uses the exact runtime class, so subclasses fall through to RemoteException. The mapped
   * exception is returned, not thrown. Example: MARSHAL with COMPLETED_NO yields MarshalException.
   */
  Exception mapSystemException(SystemException se) throws RemoteException {
    // Map a system exception to a nice rmi one.

    Constructor c = (Constructor) map.get(se.getClass());

    // If we don't have a specific mapping, then use a bland RemoteException.
    // If it's an unmarshalling exception and the completion status is
    // NO, then use a marshalling exception instead.

    if (c == null) {
      c = generalRMIException;
    } else if (se.completed == CompletionStatus.COMPLETED_NO &&
               c.equals(unmarshalException)) {
      // Constructor.equals compares declaring class and parameter types, so this matches the
      // UnmarshalException entries stored by map().
      c = marshalException;
    }

    // Instantiate the exception with the iiop stack trace as its message.

    try {
      // The leading newline puts the CORBA stack trace on its own line after the exception's class
      // name.
      return (Exception) c.newInstance(new Object[]{"\n" + StackTraceUtils.throwable2StackTrace(se)});

    } catch (InstantiationException ie) {
      throw new weblogic.utils.AssertionError(ie);
    } catch (IllegalAccessException iae) {
      throw new weblogic.utils.AssertionError(iae);
    } catch (IllegalArgumentException iae) {
      throw new weblogic.utils.AssertionError(iae);
    } catch (InvocationTargetException ite) {
      throw new weblogic.utils.AssertionError(ite);
    }
  }
}
