/*
 * Checks the marshalling layer without a server: compact strings and the ByteArray pool, the
 * mapping of CORBA system exceptions, ObjectKey parsing, ObjectMap, the generated helpers and
 * holders, method name mangling and remote method rules, and PortableRemoteObject.narrow.
 * ORB.init() with no arguments returns the singleton ORB, which supplies the Anys and streams used
 * here. key builds an object key byte by byte, and parse wraps it in a length-prefixed stream, so
 * ObjectKey reads the same shape it would read from a request.
 */
package com.soldarex.rmi.iiop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldarex.util.ByteArray;
import com.sun.corba.ee.impl.encoding.EncapsOutputStream;

import java.lang.reflect.Field;
import java.rmi.Remote;
import java.util.Arrays;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.OutputStream;
import org.junit.Test;

import weblogic.rmi.extensions.MethodDefinitionException;
import weblogic.rmi.extensions.Oneway;

public class MarshalRulesTest {
    /**
     * One method is named after an IDL keyword and one starts with an underscore;
     * remoteMethodRules checks how each name is mangled.
     */
    public interface Keywords extends Remote {
        void module() throws java.rmi.RemoteException;
        void _hidden() throws java.rmi.RemoteException;
    }

    /**
     * Marked Oneway although count returns a value; remoteMethodRules expects getRemoteMethods to
     * reject its implementation.
     */
    public interface BadOneway extends Remote, Oneway {
        int count();
    }

    public static class BadOnewayImpl implements BadOneway {
        public int count() { return 0; }
    }

    /**
     * A fresh CDR output stream; its create_input_stream reads back exactly what was written to
     * it.
     */
    static OutputStream out() {
        return ORB.init().create_output_stream();
    }

    @Test
    public void stringsOf8BitCharactersTravelCompactly() throws Exception {
        String latin = "caf\u00e9 \u00ff";
        String longLatin = new String(new char[600]).replace('\0', '\u00e9');
        Object[] values = { latin, "\u20ac 5", longLatin, latin, "" };
        Object[] read = (Object[]) IIOPSupport.deserializeJavaObject(IIOPSupport.serializeJavaObject(values));
        assertArrayEquals(values, read);

        // A released 64-byte array goes back to the pool: get(10) receives that same array but
        // reports length 10, while get(65) needs a different array.
        ByteArray released = ByteArray.get(64);
        released.release();
        ByteArray small = ByteArray.get(10);
        assertSame(released.getArray(), small.getArray());
        assertEquals(10, small.length());
        assertTrue(ByteArray.get(65).getArray() != released.getArray());
    }

    @Test
    public void systemExceptionsMapToRemoteExceptions() throws Exception {
        CORBASystemExceptionMap map = CORBASystemExceptionMap.getIt();
        // BAD_PARAM maps by completion status: COMPLETED_YES gives UnmarshalException and
        // COMPLETED_NO gives MarshalException.
        assertEquals(weblogic.rmi.UnmarshalException.class,
                     map.mapSystemException(new BAD_PARAM(0, CompletionStatus.COMPLETED_YES)).getClass());
        assertEquals(weblogic.rmi.MarshalException.class,
                     map.mapSystemException(new BAD_PARAM(0, CompletionStatus.COMPLETED_NO)).getClass());
        assertEquals(weblogic.rmi.NoSuchObjectException.class,
                     map.mapSystemException(new org.omg.CORBA.OBJECT_NOT_EXIST()).getClass());
        assertEquals(javax.transaction.TransactionRolledbackException.class,
                     map.mapSystemException(new org.omg.CORBA.TRANSACTION_ROLLEDBACK()).getClass());
        // UNKNOWN falls through to a plain RemoteException that still carries the message "lost".
        Exception e = map.mapSystemException(new UNKNOWN("lost", 0, CompletionStatus.COMPLETED_NO));
        assertEquals(weblogic.rmi.RemoteException.class, e.getClass());
        assertTrue(e.getMessage().indexOf("lost") >= 0);
    }

    /**
     * Writes a false boolean, three magic bytes, the octets 8 and 1, then the minor version and
     * OAID, a category string, ulong 7, the interface id, and finally a two-byte oid {4, 5} after
     * its length 2.
     */
    static byte[] key(String magic, int oaid, int minor, String interfaceId) {
        EncapsOutputStream key = new EncapsOutputStream((com.sun.corba.ee.spi.orb.ORB) ORB.init());
        key.write_boolean(false);
        // Exactly three bytes are taken, so magic must encode to at least three bytes.
        key.write_octet_array(magic.getBytes(), 0, 3);
        key.write_octet((byte) 8);
        key.write_octet((byte) 1);
        key.write_octet((byte) minor);
        key.write_octet((byte) oaid);
        key.write_string("category");
        key.write_ulong(7);
        key.write_string(interfaceId);
        key.write_ulong(2);
        key.write_octet_array(new byte[] { 4, 5 }, 0, 2);
        return key.toByteArray();
    }

    /**
     * Prefixes the key with its length as a long, which is the sequence form that the ObjectKey
     * constructor reads.
     */
    static ObjectKey parse(byte[] key) {
        OutputStream out = out();
        out.write_long(key.length);
        out.write_octet_array(key, 0, key.length);
        return new ObjectKey(out.create_input_stream());
    }

    @Test
    public void ownObjectKeysAreParsed() {
        // With OAID 7 and minor 1, "Echo|a|b" is split at its last bar: interface_id "Echo|a" and
        // unique "b", and toString joins them back.
        ObjectKey rmi = parse(key("BEA", 7, 1, "Echo|a|b"));
        assertEquals("Echo|a", rmi.interface_id);
        assertEquals("b", rmi.unique);
        assertArrayEquals(new byte[] { 4, 5 }, rmi.oid);
        assertEquals("Echo|a|b", rmi.toString());

        // With OAID 5 the whole string stays the interface id and unique is null.
        ObjectKey other = parse(key("BEA", 5, 1, "Echo|a"));
        assertEquals("Echo|a", other.interface_id);
        assertNull(other.unique);

        // Minor version 0 marks the key foreign, yet its OAID of 7 is still read.
        ObjectKey oldVersion = parse(key("BEA", 7, 0, "Echo"));
        assertTrue(oldVersion.foreign);
        assertEquals(7, oldVersion.OAID);
        // A key with other magic bytes prints as "<unknown>".
        assertEquals("<unknown>", parse(key("XYZ", 7, 1, "Echo")).toString());
    }

    @Test
    public void objectMapKeepsWhatWasPut() throws Exception {
        ObjectMap map = new ObjectMap();
        map.put("a", "1");
        map.put("b", "2");
        // A null value is stored: get returns null both for "c" and for the absent "d", but
        // entrySet counts three entries.
        map.put("c", null);
        assertEquals("1", map.get("a"));
        assertNull(map.get("c"));
        assertNull(map.get("d"));
        assertEquals(3, map.entrySet().size());

        // Sets the private long lastSwitch to 0 by reflection; the checks that follow expect put
        // to return the old value and size, remove and clear to stay consistent with that field at
        // zero.
        Field lastSwitch = ObjectMap.class.getDeclaredField("lastSwitch");
        lastSwitch.setAccessible(true);
        lastSwitch.setLong(map, 0);
        map.put("d", "4");
        assertEquals("1", map.put("a", "one"));
        // The keys are now a, b, c and d, so the size is 4; removing b leaves 3.
        assertEquals(4, map.size());
        assertEquals("2", map.remove("b"));
        assertNull(map.get("b"));
        assertEquals(3, map.size());
        map.clear();
        assertNull(map.get("a"));
        assertEquals(0, map.size());
    }

    @Test
    public void helpersRoundTripThroughAnysAndStreams() throws Exception {
        // 20000 bytes with only the last one set, so a truncated or zero-filled copy fails the
        // comparison.
        byte[] data = new byte[20000];
        data[19999] = 9;
        Any any = ORB.init().create_any();
        DataHelper.insert(any, data);
        assertArrayEquals(data, DataHelper.extract(any));
        OutputStream out = out();
        new DataHolder(data)._write(out);
        DataHolder holder = new DataHolder();
        holder._read(out.create_input_stream());
        assertArrayEquals(data, holder.value);

        Any ex = ORB.init().create_any();
        RMIExceptionHelper.insert(ex, new RMIException(new byte[] { 1, 2, 3 }));
        // The Any's type code id must equal the helper's id as well as carrying the data bytes.
        assertEquals(RMIExceptionHelper.id(), ex.type().id());
        assertArrayEquals(new byte[] { 1, 2, 3 }, RMIExceptionHelper.extract(ex).data);
        out = out();
        new RMIExceptionHolder(new RMIException(new byte[] { 4 }))._write(out);
        RMIExceptionHolder exHolder = new RMIExceptionHolder();
        exHolder._read(out.create_input_stream());
        assertArrayEquals(new byte[] { 4 }, exHolder.value.data);

        // A char inserted with its primitive class comes back as a Character, and a ulong Any
        // extracts as the Integer 7.
        Any c = IIOPSupport.insertJavaObject(ORB.init().create_any(), char.class, new Character('x'));
        assertEquals(new Character('x'), IIOPSupport.extractJavaObject(c));
        Any ulong = ORB.init().create_any();
        ulong.insert_ulong(7);
        assertEquals(new Integer(7), IIOPSupport.extractJavaObject(ulong));

        out = out();
        // A sequence length of -1 must make DataHelper.read throw MARSHAL.
        out.write_long(-1);
        try {
            DataHelper.read(out.create_input_stream());
            fail();
        } catch (MARSHAL e) {
        }
    }

    @Test
    public void remoteMethodRules() throws Exception {
        // "module" becomes "_module" and a leading underscore becomes "J_hidden"; remove(Handle)
        // gains its parameter type because EJBHome also declares remove(Object).
        assertEquals("_module", IIOPSupport.mangleMethodName(Keywords.class.getMethod("module")));
        assertEquals("J_hidden", IIOPSupport.mangleMethodName(Keywords.class.getMethod("_hidden")));
        assertEquals("remove__javax.ejb.Handle", IIOPSupport.mangleMethodName(EJBHome.class.getMethod("remove", new Class[] { Handle.class })));
        // EchoImpl exposes the 12 methods declared by Echo.
        assertEquals(12, RMISupport.getRemoteMethods(Remotes.EchoImpl.class).length);
        try {
            RMISupport.getRemoteMethods(BadOnewayImpl.class);
            fail();
        } catch (MethodDefinitionException e) {
        }
    }

    @Test
    public void narrowAcceptsOnlyCompatibleObjects() {
        Remotes.EchoImpl echo = new Remotes.EchoImpl();
        // An object that already implements the interface comes back as the same instance; a
        // String fails with its class name as the message.
        assertSame(echo, PortableRemoteObject.narrow(echo, Remotes.Echo.class));
        try {
            PortableRemoteObject.narrow("text", Remotes.Echo.class);
            fail();
        } catch (ClassCastException e) {
            assertEquals("java.lang.String", e.getMessage());
        }
    }
}
