/*
 * Serves incoming dynamic CORBA requests for a remote Java class by calling the matching Java
 * method on a servant. find builds and caches one skeleton per class, whose constructor records a
 * stub-based type ID and indexes the class's remote methods by mangled name. invoke looks up the
 * method by the request's operation name, decodes the arguments with getParams, calls the servant
 * reflectively and writes either the result or the thrown exception back into the request.
 */
package com.soldarex.rmi.iiop;

import com.soldarex.util.Debug;
import com.soldarex.util.VMCID;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

import weblogic.rmi.ServerException;

class GenericSkeleton {

  /**
   * Shared across threads; every read and write of it goes through the synchronized find.
   */
  private static Map cache = new HashMap();

  private String[] typeIDs;
  private Dictionary methods = new Hashtable();

  private GenericSkeleton(Class c){

    String stubName;
    try {
      stubName = RMISupport.getStubClass(c).getName();
    } catch (java.lang.ClassNotFoundException cnfe) {
      throw new weblogic.utils.AssertionError(cnfe);
    }
    Debug.debug(17,
                "Stub for " + c + " is " + stubName);

    // The single repository ID advertised for this class is built from its stub class name, so
    // stub class a.B gives RMI:a.B:1.0.
    typeIDs = new String[] { "RMI:" + stubName + ":1.0" };

    Method[] ms;
    try {
      ms = RMISupport.getRemoteMethods(c);
    } catch (weblogic.rmi.extensions.MethodDefinitionException mde) {
      throw new weblogic.utils.AssertionError(mde);
    }
    for(int i=0; i<ms.length; i++)
      methods.put(IIOPSupport.mangleMethodName(ms[i]), ms[i]);
    IIOPSupport.getIt().registerRemoteClass(c, typeIDs[0]);
  }

  static synchronized GenericSkeleton find(Class c){
    // We can use the class as a key in a Map because Class defines hashCode()
    // to call Object.hashCode() and equals() to call Object.equals(),
    // which is exactly what we need.
    GenericSkeleton res = (GenericSkeleton)cache.get(c);
    if(res == null){
      res = new GenericSkeleton(c);
      cache.put(c, res);
    }
    return res;
  }

  private static Object[] getParams(org.omg.CORBA.ServerRequest req, ORB orb, Method m) {
    try {
      NVList list = orb.create_list(0);

      Class[] paramTypes = m.getParameterTypes();
      for(int i = 0; i < paramTypes.length; i++){
        Any param = orb.create_any();
        TypeCode tc;
        // char parameters are declared as unsigned shorts, matching how the client side sends
        // them, and are turned back into Character after decoding.
        if(paramTypes[i] == char.class){
          tc = ORB.init().get_primitive_tc(TCKind.tk_ushort);
        } else {
          tc = IIOPSupport.javaClass2Corba(paramTypes[i]);
        }
        param.type(tc);

        list.add_value("", param, org.omg.CORBA.ARG_IN.value);
      }

      // The ORB can fill the list from the request body only after every Any has its type set; the
      // values are then read back in parameter order.
      req.params(list);

      Object[] params = new Object[paramTypes.length];
      for(int i = 0; i < params.length; i ++)
        if(paramTypes[i] == char.class){
          params[i] = new Character((char)list.item(i).value().extract_ushort());
        } else {
          params[i] = IIOPSupport.extractJavaObject(list.item(i).value());
        }

      return params;

    } catch (Bounds e) {
      // Each decoding failure is reported as BAD_OPERATION with COMPLETED_NO because the servant
      // method has not been called yet; the minor code tells the three cases apart.
      e.printStackTrace(com.soldarex.util.Messages.userlogStream);
      throw new BAD_OPERATION(VMCID.gen(1362), CompletionStatus.COMPLETED_NO);
    } catch (IOException ioe) {
      ioe.printStackTrace(com.soldarex.util.Messages.userlogStream);
      throw new BAD_OPERATION(VMCID.gen(1363), CompletionStatus.COMPLETED_NO);
    } catch(RuntimeException re) {

      // These are runtime exceptions we've probably not anticipated that we should handle
      // in a nicer way.
      re.printStackTrace(com.soldarex.util.Messages.userlogStream);
      throw new BAD_OPERATION(VMCID.gen(1364), CompletionStatus.COMPLETED_NO);
    }
  }

  String[] getTypeIDs(){
    return typeIDs;
  }

  void invoke (org.omg.CORBA.ServerRequest req, DynamicImplementation tie, Object servant) {
    Method m = (Method)methods.get(req.op_name());
    ORB orb = tie._orb();
    Object[] params = getParams(req, orb, m);

    Object res;
    try {
      res = m.invoke(servant, params);
    } catch (InvocationTargetException ite) {
      try {
        Throwable targetException = ite.getTargetException();
        Debug.debug(17,
                    "target exception", ite);
        // Remote exceptions thrown by the servant are wrapped in ServerException before being sent
        // back as the request's exception; any other throwable is sent as it is.
        if (targetException instanceof weblogic.rmi.RemoteException ||
            targetException instanceof java.rmi.RemoteException) {
          targetException = new ServerException(Msg.msg(120, "RemoteException occurred in server"),
                                                (Exception) targetException);
        }
        req.set_exception(IIOPSupport.insertThrowable(orb.create_any(), targetException));
        // Returning here skips result encoding, so the reply carries only the exception.
        return;
      }  catch (java.io.IOException ioe) {
        Debug.debug(17,
                    "problem marshalling target exception", ioe);
        // COMPLETED_MAYBE is reported because the servant method has already run by the time
        // marshalling its exception fails.
        throw new org.omg.CORBA.MARSHAL("",
                                        VMCID.gen(1359), org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
    } catch (IllegalAccessException iae) {
      Log.log(1, "ERROR: Illegal access of {0} on {1}", m.getName(), servant);
      Debug.debug(17, "Illegal access", iae);
      throw new org.omg.CORBA.BAD_OPERATION("",
                                            VMCID.gen(1360), org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    // Now encode the result, if any. (If the result is void then we're done.)
    try {
      Class rt = m.getReturnType();
      if (rt != void.class)
        req.result(IIOPSupport.insertJavaObject(orb.create_any(), rt, res));
    } catch (java.io.IOException ioe) {
      Debug.debug(17, "problem marshalling result", ioe);
      // COMPLETED_YES because the servant call finished; only the encoding of its return value
      // failed.
      throw new org.omg.CORBA.MARSHAL("", VMCID.gen(1361), org.omg.CORBA.CompletionStatus.COMPLETED_YES);
    }
  }

}
