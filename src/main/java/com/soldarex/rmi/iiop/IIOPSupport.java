/*
 * Converts between Java RMI values and CORBA values for IIOP calls. Outgoing values go through
 * insertJavaObject, which picks a TypeCode from the Java class: primitives become CORBA
 * primitives, remote types become object references, and anything else becomes a length-prefixed
 * octet sequence of Java-serialized bytes. extractJavaObject reverses this and turns references
 * into stubs through corba2Java. ORB-specific work, exporting servants and decoding references
 * from bytes, is left to one subclass that getIt creates lazily from the org.omg.CORBA.ORBClass
 * system property. The shared classLoader is used for stub and serialized classes.
 */
package com.soldarex.rmi.iiop;

import com.soldarex.jndi.WLEInitialContextFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.omg.CORBA.Any;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

import weblogic.rmi.RemoteException;
import weblogic.rmi.UnmarshalException;
import weblogic.rmi.extensions.Stub;
import weblogic.rmi.internal.Utilities;

/** 
 * Abstract Class IIOPSupport.
 * Concrete classes will provide support for various ORB implementations
 */
public abstract class IIOPSupport {
    /**
     * Lazily built subclass instance; once set, getIt returns it without taking the lock.
     */
    private static IIOPSupport THE_ONE;
    /**
     * Subclasses read this directly when decoding references; it is filled by getORB, so it can
     * still be null if getORB has not yet run.
     */
    protected static ORB orb;

    protected static ClassLoader classLoader = IIOPSupport.class.getClassLoader();

    /**
     * Maps an ORB class name to the IIOPSupport subclass name; an ORB class not listed here makes
     * create_it throw.
     */
    private static Hashtable orbMap = new Hashtable();

    static {
        orbMap.put("com.sun.CORBA.iiop.ORB","com.soldarex.rmi.iiop.IIOPSupportSun");
        orbMap.put("com.soldarex.CORBA.tgiop.ORB","com.soldarex.rmi.iiop.IIOPSupportM3");
        orbMap.put("com.soldarex.CORBA.iiop.ORB","com.soldarex.rmi.iiop.IIOPSupportM3Client");
    }

    private static boolean MANGLE_METHOD_NAMES = true;

    /**
     * The type id inside the reference gives the stub class name. That class is loaded with
     * classLoader and needs a public no-argument constructor, and the new stub is bound to an
     * IIOPRemoteObjectReference wrapping the reference. Class-not-found, instantiation and access
     * failures become UnmarshalExceptions.
     */
    public static Object corba2Java(org.omg.CORBA.Object corbaObject) 
        throws RemoteException {
        String stubName = extractStubName(corbaObject);
        Stub stub;
        try {
            stub = (Stub) Class.forName(stubName, true, classLoader).newInstance(); 
        }
        catch (ClassNotFoundException cnfe) {
            throw new UnmarshalException(Msg.msg(105, "Cannot find Stub class"), cnfe);
        }
        catch (InstantiationException ie) {
            throw new UnmarshalException(Msg.msg(106, "Cannot instantiate Stub class"), ie);
        }
        catch (IllegalAccessException iae) {
            throw new UnmarshalException(Msg.msg(107, "Cannot instantiate Stub class"), iae);
        }

        Stub.setRemoteObjectReference(stub, new IIOPRemoteObjectReference(corbaObject));

        return stub;
    }

    /**
     * Synchronized so that racing first callers build a single instance; the repeated null check
     * serves a thread that waited for the lock. The subclass is loaded with Class.forName's
     * default loader, not classLoader, and a SecurityException on the property read keeps the
     * default ORB name.
     */
    private static synchronized IIOPSupport create_it() {
        if (THE_ONE != null)
            return THE_ONE;

        String orbClass = "com.sun.CORBA.iiop.ORB";
        try {
	  orbClass = System.getProperty("org.omg.CORBA.ORBClass", orbClass);
        }
        catch (SecurityException e) {}

        String className = (String) orbMap.get(orbClass);
        if (className == null) {
            throw new weblogic.utils.AssertionError(Msg.msg(104, "No IIOPSupport class for {0}", orbClass));
        }

        try {
            THE_ONE = (IIOPSupport) Class.forName(className).newInstance();
        }
        catch (ClassNotFoundException cnfe) {
            throw new weblogic.utils.AssertionError(cnfe);
        }
        catch (InstantiationException ie) {
            throw new weblogic.utils.AssertionError(ie);
        }
        catch (IllegalAccessException iae) {
            throw new weblogic.utils.AssertionError(iae);
        }

        return THE_ONE;
    }

    /**
     * MarshalInputStream lets classes the default lookup misses be found through classLoader; a
     * ClassNotFoundException is rethrown wrapped in an UnmarshalException.
     */
    static Object deserializeJavaObject(byte[] buf) throws IOException {
        try {
            return new MarshalInputStream(new ByteArrayInputStream(buf), classLoader).readObject();
        }
        catch (ClassNotFoundException cnfe) {
            throw new UnmarshalException("", cnfe);
        }    
    }

    public abstract DynamicImplementation export(Object remoteObject);

    /**
     * Reads an int length and then exactly that many bytes, the layout the subclasses'
     * insertCORBAObject writes, and has the active subclass decode them; a negative length fails
     * at array creation.
     */
    static org.omg.CORBA.Object extractCORBAObject(ObjectInput in) throws IOException {
        int len = in.readInt();
        byte[] buf = new byte[len];

        in.readFully(buf);

        return getIt().extractCORBAObject(buf);
    }

    protected abstract org.omg.CORBA.Object extractCORBAObject(byte[] buf);

    /**
     * Dispatches on the Any's TypeCode kind, mirroring insertJavaObject. Primitives become
     * wrappers, with tk_char and tk_ushort both giving a Character because a Java char is sent as
     * ushort. References become stubs, octet sequences are deserialized Java objects, and tk_null
     * gives null. tk_void and unlisted kinds throw an AssertionError that names the type, or
     * BAD_TYPE when the kind has no name.
     */
    public static Object extractJavaObject(Any any) throws IOException {
        switch (any.type().kind().value()) {
        case TCKind._tk_boolean:
            return new Boolean(any.extract_boolean());

        case TCKind._tk_char:
        case TCKind._tk_ushort:
            return new Character((char)any.extract_ushort());

        case TCKind._tk_null:
            return null;

        case TCKind._tk_void:
            throw new weblogic.utils.AssertionError(Msg.msg(110, "Attempting to extract void value"));

        case TCKind._tk_octet:
            return new Byte(any.extract_octet());

        case TCKind._tk_short:
            return new Short(any.extract_short());

        case TCKind._tk_long:
            return new Integer(any.extract_long());

        case TCKind._tk_ulong:
            return new Integer(any.extract_ulong());
       
        case TCKind._tk_longlong:
            return new Long(any.extract_longlong());

        case TCKind._tk_ulonglong:
            return new Long(any.extract_ulonglong());

        case TCKind._tk_float:
            return new Float(any.extract_float());

        case TCKind._tk_double:
            return new Double(any.extract_double());

        case TCKind._tk_objref:
            return corba2Java(any.extract_Object());

        case TCKind._tk_sequence:
            return extractSerializedJavaObject(any);

        default:
            String tn;
            try {
                tn = any.type().name();
            }
            catch (BadKind kind) {
                tn = "BAD_TYPE";
            }
            throw new weblogic.utils.AssertionError(Msg.msg(111, "Attempting to extract from a {0}", tn));
        }
    }

    /**
     * Relies on the reference having an IIOP profile, since IOR leaves the profile null otherwise.
     */
    static byte[] extractObjectKey(org.omg.CORBA.Object  corbaObject) {
        return new IOR(serialize(corbaObject)).getProfile().getRawObjectKey();
    }
      
    private static Object extractSerializedJavaObject(Any any) throws IOException {
        return extractSerializedJavaObject(any.create_input_stream());
    }

    public static Object extractSerializedJavaObject(InputStream is) throws IOException {
        byte[] buf = new byte[is.read_long()];
        is.read_octet_array(buf, 0, buf.length);
        return deserializeJavaObject(buf);
    }

    /**
     * Drops everything up to the first colon and from the last remaining colon on:
     * IDL:pkg.Name:1.0 becomes pkg.Name:1.0 and then pkg.Name. An id without a colon is used
     * whole, and one with a single colon keeps what follows it.
     */
    private static String extractStubName(org.omg.CORBA.Object corbaObject) {
        String typeId = extractTypeId(corbaObject);

        // The IDL type usually looks something like:
        // RMI:weblogic.rjvm.CallbackNotImpl:74EC4A013BA391C8:0000000000000001
        // what we want to extract is weblogic.rjvm.CallbackNotImpl

        int i = typeId.indexOf(':');
        if (i == -1)
            return typeId;

        typeId = typeId.substring(i+1);
        i = typeId.lastIndexOf(':');
        if (i == -1)
            return typeId;
        
        return typeId.substring(0, i);
    }   

    /**
     * The RMIException written by insertThrowable carries the Java-serialized throwable in its
     * data field.
     */
    static Throwable extractThrowable(Any any) throws IOException {
        RMIException rt = RMIExceptionHelper.extract(any);

        return (Throwable) deserializeJavaObject(rt.data);
    }
        
    /**
     * The CDR form of a reference starts with the type id string, the same field IOR reads first.
     */
    static String extractTypeId(org.omg.CORBA.Object corbaObject) {
        return serialize(corbaObject).read_string();
    }

    /** 
     * This returns an IIOPSupport class appropriate to the default orb
     */
    public static IIOPSupport getIt() {
        return THE_ONE == null ? create_it() : THE_ONE;
    }

    /**
     * Stores the ORB from WLEInitialContextFactory once it is non-null; until then each call
     * returns ORB.init() without storing it.
     */
    protected static ORB getORB() {
        if (orb == null)
            orb = WLEInitialContextFactory.getIt().orb();

        return orb == null ? ORB.init() : orb;
    }

    protected abstract void insertCORBAObject(org.omg.CORBA.Object corbaObject, ObjectOutput oo)
        throws IOException;

    /**
     * Writes obj to a scratch stream using the Java-side TypeCode, then reads it back into the Any
     * under the wire TypeCode and returns the same Any. For char the two differ: tk_char selects
     * the ushort write, while the Any is typed tk_ushort, which extractJavaObject turns back into
     * a Character.
     */
    public static Any insertJavaObject(Any any, Class c, Object obj) throws IOException {
        TypeCode tc = javaClass2Corba(c), any_tc;
        if (c == char.class)
            any_tc = ORB.init().get_primitive_tc(TCKind.tk_ushort);
        else
            any_tc = tc;

        any.type(any_tc);
        OutputStream os = any.create_output_stream();
        insertJavaObject(os, obj, tc);
        any.read_value(os.create_input_stream(), any_tc);

        return any;
    }
    
    /**
     * obj must be the wrapper for the class tc came from (Boolean, Character, Byte, Short,
     * Integer, Long, Float or Double), or the cast throws ClassCastException; tk_void and unlisted
     * kinds throw an AssertionError.
     */
    private static void insertJavaObject(OutputStream os, Object obj, TypeCode tc) throws IOException {
        switch (tc.kind().value()) {
        case TCKind._tk_boolean:
            os.write_boolean(((Boolean)obj).booleanValue());
            break;

        case TCKind._tk_char:
            os.write_ushort((short)((Character)obj).charValue());
            break;

        case TCKind._tk_octet:
            os.write_octet(((Byte)obj).byteValue());
            break;

        case TCKind._tk_short:
        case TCKind._tk_ushort:
            os.write_short(((Short)obj).shortValue());
            break;

        case TCKind._tk_long:
        case TCKind._tk_ulong:
            os.write_long(((Integer)obj).intValue());
            break;

        case TCKind._tk_longlong:
        case TCKind._tk_ulonglong:
            os.write_longlong(((Long)obj).longValue());
            break;

        case TCKind._tk_float:
            os.write_float(((Float)obj).floatValue());
            break;

        case TCKind._tk_double:
            os.write_double(((Double)obj).doubleValue());
            break;

        case TCKind._tk_objref:
            insertJavaObjectRef(os, obj);
            break;

        case TCKind._tk_sequence:
            // Compared by identity: only the VALUE_MARKER instance returned by javaClass2Corba
            // passes, and any other sequence TypeCode dumps the stack and throws.
            if (tc != VALUE_MARKER) {
                Thread.dumpStack();
                throw new weblogic.utils.AssertionError();
                
            }
            insertSerializedJavaObject(os, obj);
            break;

        default:
            String tn;
            try {
                tn = tc.name();
            }
            catch (BadKind bk) {
                tn = "BAD_TYPE";
            }
            throw new weblogic.utils.AssertionError(Msg.msg(108, "Attempting to insert into a {0}", tn));
        }
    }        

    /**
     * Checks in order. A stub is first replaced by its remote reference, and an
     * IIOPRemoteObjectReference writes its wrapped CORBA object. A remote Java object is exported
     * and its Tie written, and a plain CORBA object is written as is. Anything else throws an
     * AssertionError.
     */
    public static void insertJavaObjectRef(OutputStream os, Object obj) {
        if (obj instanceof Stub)
            obj = Stub.getRemoteObjectReference((Stub) obj);

        if (obj instanceof IIOPRemoteObjectReference) {
            os.write_Object(((IIOPRemoteObjectReference)obj).getCorbaObject());
        }
        else if (Utilities.isRemote(obj) ) {
            os.write_Object(getIt().export(obj));
        }
        else if (obj instanceof org.omg.CORBA.Object)
            os.write_Object((org.omg.CORBA.Object) obj);
        else
            throw new weblogic.utils.AssertionError(Msg.msg(109, "Failed to marshal {0} as CORBA object", obj));
    }

    /**
     * Writes a CORBA long byte count and then the bytes, the layout extractSerializedJavaObject
     * reads.
     */
    public static void insertSerializedJavaObject(OutputStream os, Object obj) throws IOException {
        byte[] buf = serializeJavaObject(obj);
        os.write_long(buf.length);
        os.write_octet_array(buf, 0, buf.length);
    }

    public static Any insertThrowable(Any any, Throwable ex) throws IOException {
        RMIExceptionHelper.insert(any, new RMIException(serializeJavaObject(Utilities.getThrowableWithStackTrace(ex))));
        return any;
    }

    /********** IDL Constants ***********/

    private static Set idlKeywords = new HashSet();

    static {
      // mangleMethodName puts an underscore before a Java method name found in this set.
      idlKeywords.add("any");
      idlKeywords.add("double");
      idlKeywords.add("interface");
      idlKeywords.add("readonly");
      idlKeywords.add("unsigned");
      idlKeywords.add("attribute");
      idlKeywords.add("enum");
      idlKeywords.add("long");
      idlKeywords.add("sequence");
      idlKeywords.add("union");
      idlKeywords.add("boolean");
      idlKeywords.add("exception");
      idlKeywords.add("module");
      idlKeywords.add("short");
      idlKeywords.add("void");
      idlKeywords.add("case");
      idlKeywords.add("FALSE");
      idlKeywords.add("Object");
      idlKeywords.add("string");
      idlKeywords.add("wchar");
      idlKeywords.add("char");
      idlKeywords.add("fixed");
      idlKeywords.add("octet");
      idlKeywords.add("struct");
      idlKeywords.add("wstring");
      idlKeywords.add("const");
      idlKeywords.add("float");
      idlKeywords.add("oneway");
      idlKeywords.add("switch");
      idlKeywords.add("context");
      idlKeywords.add("in");
      idlKeywords.add("out");
      idlKeywords.add("TRUE");
      idlKeywords.add("default");
      idlKeywords.add("inout");
      idlKeywords.add("raises");
      idlKeywords.add("typedef");
    }


    /********** IDL Type Definitions ********/

    private static TypeCode VALUE_MARKER =  ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.tk_octet));

    /********** TypeCode and class resolution **************/

    private static Hashtable class2TCKindTable = new Hashtable();

    /**
     * True when baseClass, or an interface reached by recursing through getInterfaces, has a
     * public method named like m other than m itself; getMethods already includes inherited public
     * methods.
     */
    private static boolean isOverloaded(Method m, Class baseClass) {
        Method[] methods = baseClass.getMethods();
        for (int i = 0 ; i < methods.length ; i++) 
            if (!methods[i].equals(m) && methods[i].getName().equals(m.getName()))
                return true;

        Class[] ifClasses = baseClass.getInterfaces();
        for (int i = 0 ; i < ifClasses.length ; i++)
            if (isOverloaded(m, ifClasses[i]))
                return true;

        return false;
    }

    /**
     * A remote stub yields the CORBA object inside its remote reference, which must be an
     * IIOPRemoteObjectReference. A remote non-stub is exported through the active subclass, and
     * anything else is cast to a CORBA object.
     */
    public static org.omg.CORBA.Object java2Corba(Object obj) {
        if ( Utilities.isRemote(obj) ) {
            if (obj instanceof Stub) {
                obj = Stub.getRemoteObjectReference((Stub)obj);
                return ((IIOPRemoteObjectReference) obj).getCorbaObject();
            } else {
                return getIt().export(obj);
            }
        }

        return (org.omg.CORBA.Object) obj;
    }

    public static TypeCode javaClass2Corba(Class c) {
        TCKind k = javaClass2TCKind(c);
        return k == TCKind.tk_sequence ? VALUE_MARKER : ORB.init().get_primitive_tc(k);
    }

    /**
     * Primitive classes come from class2TCKindTable, so Integer.TYPE gives tk_long. A class
     * missing from the table is an object reference if Utilities.isARemote accepts it and a
     * serialized octet sequence otherwise, which javaClass2Corba maps to the single VALUE_MARKER
     * instance.
     */
    private static TCKind javaClass2TCKind(Class c) {
        Object kind = class2TCKindTable.get(c);

        if (kind != null)
            return (TCKind)kind;

        if (Utilities.isARemote(c))
            return TCKind.tk_objref;

        return TCKind.tk_sequence;
    }

    /**
     * A name that is an IDL keyword gets a leading underscore, and one already starting with an
     * underscore gets a leading J. An overloaded method then gets an underscore, plus an
     * underscore and class name per parameter: an overloaded any(int, String) becomes
     * _any__int_java.lang.String, and an overloaded foo() becomes foo_.
     */
    public static String mangleMethodName(Method m) {
        String res = m.getName();
   
        if (MANGLE_METHOD_NAMES) {
            if (idlKeywords.contains(res))
                res = "_" + res;
            else if (res.charAt(0) == '_')
                res = "J" + res;

            if (isOverloaded(m, m.getDeclaringClass())) {
                StringBuffer buf = new StringBuffer(res);
                buf.append("_");

                Class[] pTypes = m.getParameterTypes();
                for (int i = 0 ; i < pTypes.length ; i++) {
                    buf.append("_").append(pTypes[i].getName());
                }

                return buf.toString();
            }
        }

        return res;
    }

    private static void map(Class c, TCKind tc) {
        class2TCKindTable.put(c, tc);
    }

    void registerRemoteClass(Class c, String interfaceName) {    }

    /**
     * Storing the reference in an Any and opening its input stream yields the reference's CDR
     * encoding for IOR and extractTypeId to parse.
     */
    private static InputStream serialize(org.omg.CORBA.Object corbaObject) {
        Any a = getORB().create_any();
        a.insert_Object(corbaObject);
        return a.create_input_stream();
    }
      
    /**
     * The flush pushes buffered output into the byte array before it is copied out.
     */
    static byte[] serializeJavaObject(Object o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IIOPObjectOutputStream out  = new IIOPObjectOutputStream(baos);

        out.writeObject(o);
        out.flush();
        return baos.toByteArray();
    }

    public static void setClassLoader(ClassLoader cl) {
        classLoader = cl;
    }

    public static String toString(org.omg.CORBA.Object obj) {
        return new IOR(serialize(obj), true).toString();
    }

    static {
        // Must stay after class2TCKindTable's initializer, since static initializers run in text
        // order. Java long maps to CORBA longlong and int to CORBA long, following the CORBA
        // sizes.
        map(Void.TYPE,      TCKind.tk_void);
        map(Short.TYPE,     TCKind.tk_short);
        map(Integer.TYPE,   TCKind.tk_long);
        map(Float.TYPE,     TCKind.tk_float);
        map(Double.TYPE,    TCKind.tk_double);
        map(Boolean.TYPE,   TCKind.tk_boolean);
        map(Character.TYPE, TCKind.tk_char);
        map(Byte.TYPE,      TCKind.tk_octet);
        map(Long.TYPE,      TCKind.tk_longlong);
    }
}
