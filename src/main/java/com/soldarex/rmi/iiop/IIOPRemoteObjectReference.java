/*
 * Lets the RMI layer call a remote object through a CORBA object reference using the dynamic
 * invocation interface. getRequest creates a RequestImpl that names the operation by the method's
 * mangled name, collects arguments in call order through its write methods, and sends the request
 * synchronously, deferred or one-way. ResponseStream then turns the reply into either a thrown
 * exception or a readable return value. CORBA system exceptions raised while waiting are
 * translated to RMI exceptions through the shared CORBASystemExceptionMap, and the reference
 * itself can be externalized, stringified and hashed by its object key.
 */
package com.soldarex.rmi.iiop;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;

import weblogic.rmi.RemoteException;
import weblogic.rmi.extensions.RemoteObjectReference;
import weblogic.rmi.extensions.RuntimeDescriptor;
import weblogic.rmi.extensions.WRMIInputStream;

public class IIOPRemoteObjectReference implements RemoteObjectReference, Externalizable {

  private org.omg.CORBA.Object corbaObject;

  public IIOPRemoteObjectReference() {
  }

  public IIOPRemoteObjectReference(org.omg.CORBA.Object o) {
    corbaObject = o;
  }

  /**
   * Equality is delegated to the ORB's _is_equivalent test on the two wrapped references.
   */
  public boolean equals(Object other) {
    return other instanceof IIOPRemoteObjectReference &&
    corbaObject._is_equivalent( ((IIOPRemoteObjectReference)other).corbaObject);
  }

  org.omg.CORBA.Object getCorbaObject() { return corbaObject; }

  /**
   * Always throws, so no descriptor is ever built here.
   */
  public RuntimeDescriptor getDescriptor() throws RemoteException {
    throw new weblogic.rmi.UnmarshalException(Msg.msg(101, "Problems creating the descriptor"));
  }

  public Object getHostID() {
    throw new UnsupportedOperationException(Msg.msg(102, "IIOPRemoteObjectReference.getHostID"));
  }

  public int getObjectID() {
    // We don't have an object id; just return something that will be unique-ish.
    return hashCode();
  }

  static class RequestImpl implements weblogic.rmi.extensions.Request {

    Method m;
    /**
     * Index of the next argument in m's parameter list; every write method advances it, primitive
     * ones included, so that writeObject picks the declared type of the right parameter.
     */
    int paramIndex = 0;
    org.omg.CORBA.Request r;

    RequestImpl(org.omg.CORBA.Object obj, Method m) {
      this.m = m;
      // The operation name is the mangled method name, the same key GenericSkeleton indexes its
      // methods by.
      r = obj._request(IIOPSupport.mangleMethodName(m));
      TypeCode ret = IIOPSupport.javaClass2Corba(m.getReturnType());
      // char return values are transferred as unsigned shorts.
      TCKind returnType = ret.kind();
      if (returnType == TCKind.tk_char) {
        ret = ORB.init().get_primitive_tc(TCKind.tk_ushort);
      }
      r.set_return_type(ret);
      // Declares the RMI exception type as a possible user exception of the request;
      // ResponseStream unpacks such replies from UnknownUserException.
      r.exceptions().add(RMIExceptionHelper.type());
    }

    public WRMIInputStream getResults() throws Throwable {
      try {
        // Blocks until the reply to an earlier sendAsync arrives; hasResults can be polled first
        // to avoid waiting.
        r.get_response();
        return new ResponseStream(r);
      }
      catch (org.omg.CORBA.SystemException se) {
        throw mapSystemException(se);
      }
    }

    public boolean hasResults() {
      return r.poll_response();
    }

    public void sendAsync() throws RemoteException {
      r.send_deferred();
    }

    public void sendOneWay() throws RemoteException {
      r.send_oneway();
    }

    public WRMIInputStream sendReceive() throws Throwable {
      try {
        r.invoke();
        return new ResponseStream(r);
      }
      catch (org.omg.CORBA.SystemException se) {
        throw mapSystemException(se);
      }
    }

    public void setTimeOut(int msecs) {
      // Timeouts are not supported.
    }

    public void writeBoolean(boolean b) throws IOException {
      r.add_in_arg().insert_boolean(b);
      paramIndex++;
    }

    public void writeByte(byte b) throws IOException {
      r.add_in_arg().insert_octet(b);
      paramIndex++;
    }

    public void writeChar(char c) throws IOException {
      // Sent as an unsigned short, matching the char handling on the skeleton side and in
      // readChar.
      r.add_in_arg().insert_ushort( (short)c );
      paramIndex++;
    }

    public void writeDouble(double d) throws IOException {
      r.add_in_arg().insert_double(d);
      paramIndex++;
    }

    public void writeFloat(float f) throws IOException {
      r.add_in_arg().insert_float(f);
      paramIndex++;
    }

    public void writeInt(int i) throws IOException {
      // A Java int maps to the 32-bit CORBA long, and a Java long maps to longlong.
      r.add_in_arg().insert_long(i);
      paramIndex++;
    }

    public void writeLong(long l) throws IOException {
      r.add_in_arg().insert_longlong(l);
      paramIndex++;
    }

    public void writeObject(Object obj) throws IOException {
      // The declared parameter type, not the runtime class of obj, decides how the value is
      // encoded.
      IIOPSupport.insertJavaObject(r.add_in_arg(), m.getParameterTypes()[paramIndex++], obj);
    }

    public void writeObject(Object obj, Class ignored) throws IOException {
      writeObject(obj);
    }

    public void writeShort(short s) throws IOException {
      r.add_in_arg().insert_short(s);
      paramIndex++;
    }

    public void writeString(String s) throws IOException {
      writeObject(s);
    }
  }

  public weblogic.rmi.extensions.Request getRequest(Method m, int methodIndex) throws IOException {
    // methodIndex is ignored; methods are identified by their mangled name.
    return new RequestImpl(corbaObject, m);
  }

  public weblogic.rmi.extensions.Stub getStub() throws RemoteException {
    weblogic.rmi.extensions.Stub stub = ((weblogic.rmi.extensions.Descriptor)getDescriptor()).getStub();
    weblogic.rmi.extensions.Stub.setRemoteObjectReference(stub, this);
    return stub;
  }

  public int hashCode() {
    // Folds the sign-extended object key bytes into an int: for key bytes 1 and 2, hash goes from
    // 0 to 1, then to 1 ^ 128 ^ 2 = 131.
    byte[] objectKey = IIOPSupport.extractObjectKey(corbaObject);
    int hash = 0;
    for (int i = 0; i < objectKey.length; i++)
      hash ^= (hash << 7) ^ objectKey[i];
    return hash;
  }

  /**
   * Not supported; always throws UnsupportedOperationException.
   */
  public Object invokeMethod(Method method, Object[] args) throws Throwable {
    throw new UnsupportedOperationException(Msg.msg(100, "IIOPRemoteObjectReference.invokeMethod"));
  }

  /**
   * Translation uses the one lazily created map instance shared by all references.
   */
  private static Exception mapSystemException( org.omg.CORBA.SystemException se )
    throws RemoteException {
    return CORBASystemExceptionMap.getIt().mapSystemException(se);
  }

  public void readExternal(ObjectInput in) throws IOException {
    // Reads the reference in the form that writeExternal writes through IIOPSupport.
    corbaObject = IIOPSupport.extractCORBAObject(in);
  }

  public RemoteObjectReference referenceFromString(String stringRep) throws RemoteException {
    // Parses the ORB's stringified reference form, the inverse of referenceToString.
    return new IIOPRemoteObjectReference(IIOPSupport.getORB().string_to_object(stringRep));
  }

  public String referenceToString() {
    return IIOPSupport.getORB().object_to_string(corbaObject);
  }

  public String toString() {
    return Msg.msg(103, "IIOPRemoteObjectReference for {0}", IIOPSupport.toString(corbaObject));
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    IIOPSupport.getIt().insertCORBAObject(corbaObject, out);
  }

  static class ResponseStream implements WRMIInputStream {

    private TypeCode tc;
    private InputStream is;

    ResponseStream(org.omg.CORBA.Request r) throws Throwable{
      // An exception in the request's environment is rethrown instead of reading a result; a user
      // exception's Any is first turned back into the Java throwable it carries.
      Exception e = r.env().exception();
      if (e instanceof org.omg.CORBA.UnknownUserException) {
        Throwable t = IIOPSupport.extractThrowable( ((org.omg.CORBA.UnknownUserException)e).except );
        throw t;
      } else if (e != null) {
        throw e;
      }
      Any any = r.return_value();
      // The return type code is kept so that readObject can tell object references apart from
      // serialized values.
      tc = any.type();
      is = any.create_input_stream();
    }

    public boolean readBoolean() throws IOException {
      return is.read_boolean();
    }

    public byte readByte() throws IOException {
      return is.read_octet();
    }

    public char readChar() throws IOException {
      return (char)is.read_ushort();
    }

    public double readDouble() throws IOException {
      return is.read_double();
    }

    public float readFloat() throws IOException {
      return is.read_float();
    }

    public int readInt() throws IOException {
      return is.read_long();
    }

    public long readLong() throws IOException {
      return is.read_longlong();
    }

    public Object readObject() throws ClassNotFoundException, IOException {
      // A returned object reference is converted back to a Java remote form; anything else is read
      // as a serialized Java object.
      return tc.kind().value()==TCKind._tk_objref? IIOPSupport.corba2Java(is.read_Object()): IIOPSupport.extractSerializedJavaObject(is);
    }

    public Object readObject(Class c) throws ClassNotFoundException, IOException {
      return readObject();
    }

    public int readShort() throws IOException {
      return is.read_short();
    }

    public String readString() throws IOException {
      return (String)IIOPSupport.extractSerializedJavaObject(is);
    }
  }
}
