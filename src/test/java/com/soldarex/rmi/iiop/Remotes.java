/*
 * Defines the remote types that the tests serve and call: Echo, which has one method for each
 * primitive kind, String, a Serializable value, a remote reference and each kind of exception; the
 * EJB-style Account and AccountHome; and hand-written stubs for all three. Each stub method boxes
 * its arguments and passes them to UserStub.call, which finds the Method by name and argument
 * count, writes each argument by its declared type, sends the request and reads the result by
 * return type. Throwables are then sorted by remote. AccountHomeImpl.find returns the account it
 * was built with, which is how the home tests reach balance 42.
 */
package com.soldarex.rmi.iiop;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.rmi.extensions.Request;
import weblogic.rmi.extensions.Stub;
import weblogic.rmi.extensions.WRMIInputStream;

/**
 * The user's part of the tests: remote interfaces, their implementations and the _WLStub classes
 * that the user's rmic writes for them.
 */
public class Remotes {
    public interface Echo extends Remote {
        int add(int a, int b) throws RemoteException;
        long sum(byte b, short s, long l) throws RemoteException;
        double scale(float f, double d) throws RemoteException;
        short negate(short s) throws RemoteException;
        boolean not(boolean z) throws RemoteException;
        char next(char c) throws RemoteException;
        String concat(String a, String b) throws RemoteException;
        Value copy(Value v) throws RemoteException;
        Echo self() throws RemoteException;
        String callBack(Echo other, String s) throws RemoteException;
        void fail(String message) throws EchoException, RemoteException;
        void remoteFail() throws RemoteException;
    }

    /**
     * Serializable, so writeObject passes it by value; copy returns a new Value rather than
     * changing the one it receives.
     */
    public static class Value implements Serializable {
        public int n;
        public String s;

        public Value(int n, String s) {
            this.n = n;
            this.s = s;
        }
    }

    /**
     * A checked exception that is not a RemoteException, declared by Echo.fail; the stub must let
     * it through unwrapped.
     */
    public static class EchoException extends Exception {
        public EchoException(String message) {
            super(message);
        }
    }

    public static class EchoImpl implements Echo {
        public int add(int a, int b) { return a + b; }
        /**
         * byte and short widen to long, so b + s + l cannot overflow int before it is returned.
         */
        public long sum(byte b, short s, long l) { return b + s + l; }
        /**
         * f is widened to double before the product is taken.
         */
        public double scale(float f, double d) { return f * d; }
        public short negate(short s) { return (short) -s; }
        public boolean not(boolean z) { return !z; }
        public char next(char c) { return (char) (c + 1); }
        public String concat(String a, String b) { return a + b; }
        public Value copy(Value v) { return new Value(v.n + 1, v.s + v.s); }
        public Echo self() { return this; }
        /**
         * When other is a stub this is a remote call, which is why callBack declares
         * RemoteException.
         */
        public String callBack(Echo other, String s) throws RemoteException { return other.concat(s, " called back"); }
        public void fail(String message) throws EchoException { throw new EchoException(message); }
        public void remoteFail() throws RemoteException { throw new RemoteException("server trouble"); }
    }

    /**
     * What every generated stub does: write the arguments by type, send, read the result by type.
     */
    public abstract static class UserStub extends Stub {
        /**
         * Takes the last method from getMethods whose name and parameter count match, so overloads
         * with the same count are not told apart; callers must pass a name and count that exist on
         * iface.
         */
        Object call(Class iface, String name, Object[] args) throws Throwable {
            Method m = null;
            Method[] ms = iface.getMethods();
            for (int i = 0; i < ms.length; i++)
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length)
                    m = ms[i];
            Request r = Stub.getRemoteObjectReference(this).getRequest(m, 0);
            Class[] types = m.getParameterTypes();
            // Arguments are written in declared order; primitives and String use their own
            // writers, and anything else, such as a Value or an Echo, goes to writeObject with its
            // declared type.
            for (int i = 0; i < args.length; i++) {
                Class t = types[i];
                if (t == int.class) r.writeInt(((Integer) args[i]).intValue());
                else if (t == long.class) r.writeLong(((Long) args[i]).longValue());
                else if (t == byte.class) r.writeByte(((Byte) args[i]).byteValue());
                else if (t == short.class) r.writeShort(((Short) args[i]).shortValue());
                else if (t == float.class) r.writeFloat(((Float) args[i]).floatValue());
                else if (t == double.class) r.writeDouble(((Double) args[i]).doubleValue());
                else if (t == boolean.class) r.writeBoolean(((Boolean) args[i]).booleanValue());
                else if (t == char.class) r.writeChar(((Character) args[i]).charValue());
                else if (t == String.class) r.writeString((String) args[i]);
                else r.writeObject(args[i], t);
            }
            // Exceptions answered by the server are thrown from here and leave call as a Throwable
            // for the stub method to sort.
            WRMIInputStream in = r.sendReceive();
            Class rt = m.getReturnType();
            // A void method returns null, and each wrapper returned below matches the cast in the
            // calling stub method.
            if (rt == void.class) return null;
            if (rt == int.class) return Integer.valueOf(in.readInt());
            if (rt == long.class) return Long.valueOf(in.readLong());
            if (rt == short.class) return Short.valueOf((short) in.readShort());
            if (rt == double.class) return Double.valueOf(in.readDouble());
            if (rt == boolean.class) return Boolean.valueOf(in.readBoolean());
            if (rt == char.class) return Character.valueOf(in.readChar());
            if (rt == String.class) return in.readString();
            return in.readObject(rt);
        }

        /**
         * Runtime exceptions and errors are rethrown from inside remote, and a RemoteException is
         * returned unchanged; any other throwable becomes an UnexpectedException holding only its
         * toString text. Declared checked exceptions must therefore be caught before remote is
         * reached.
         */
        static RemoteException remote(Throwable t) {
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            if (t instanceof RemoteException) return (RemoteException) t;
            return new UnexpectedException(t.toString());
        }
    }

    /**
     * Its class name appears in the RMI repository id that referencesAsText expects; each method
     * boxes its arguments and unboxes the result that call returns.
     */
    public static final class Echo_WLStub extends UserStub implements Echo {
        public int add(int a, int b) throws RemoteException {
            try { return ((Integer) call(Echo.class, "add", new Object[] { Integer.valueOf(a), Integer.valueOf(b) })).intValue(); } catch (Throwable t) { throw remote(t); }
        }
        public long sum(byte b, short s, long l) throws RemoteException {
            try { return ((Long) call(Echo.class, "sum", new Object[] { Byte.valueOf(b), Short.valueOf(s), Long.valueOf(l) })).longValue(); } catch (Throwable t) { throw remote(t); }
        }
        public double scale(float f, double d) throws RemoteException {
            try { return ((Double) call(Echo.class, "scale", new Object[] { Float.valueOf(f), Double.valueOf(d) })).doubleValue(); } catch (Throwable t) { throw remote(t); }
        }
        public short negate(short s) throws RemoteException {
            try { return ((Short) call(Echo.class, "negate", new Object[] { Short.valueOf(s) })).shortValue(); } catch (Throwable t) { throw remote(t); }
        }
        public boolean not(boolean z) throws RemoteException {
            try { return ((Boolean) call(Echo.class, "not", new Object[] { Boolean.valueOf(z) })).booleanValue(); } catch (Throwable t) { throw remote(t); }
        }
        public char next(char c) throws RemoteException {
            try { return ((Character) call(Echo.class, "next", new Object[] { Character.valueOf(c) })).charValue(); } catch (Throwable t) { throw remote(t); }
        }
        public String concat(String a, String b) throws RemoteException {
            try { return (String) call(Echo.class, "concat", new Object[] { a, b }); } catch (Throwable t) { throw remote(t); }
        }
        public Value copy(Value v) throws RemoteException {
            try { return (Value) call(Echo.class, "copy", new Object[] { v }); } catch (Throwable t) { throw remote(t); }
        }
        public Echo self() throws RemoteException {
            try { return (Echo) call(Echo.class, "self", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
        public String callBack(Echo other, String s) throws RemoteException {
            try { return (String) call(Echo.class, "callBack", new Object[] { other, s }); } catch (Throwable t) { throw remote(t); }
        }
        public void fail(String message) throws EchoException, RemoteException {
            // EchoException is caught first so it passes through as itself rather than being
            // wrapped by remote as an UnexpectedException.
            try { call(Echo.class, "fail", new Object[] { message }); } catch (EchoException e) { throw e; } catch (Throwable t) { throw remote(t); }
        }
        public void remoteFail() throws RemoteException {
            try { call(Echo.class, "remoteFail", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
    }

    public interface Account extends EJBObject {
        int balance() throws RemoteException;
    }

    public interface AccountHome extends EJBHome {
        Account find(String id) throws RemoteException;
    }

    /**
     * balance is always 42 and the primary key is "acct-1", matching the key that InServerTest
     * stores in its handles.
     */
    public static class AccountImpl implements Account {
        public int balance() { return 42; }
        public EJBHome getEJBHome() { return null; }
        public Object getPrimaryKey() { return "acct-1"; }
        public void remove() { }
        public Handle getHandle() { return null; }
        public boolean isIdentical(EJBObject o) { return false; }
    }

    /**
     * find ignores id and always returns the account given to the constructor.
     */
    public static class AccountHomeImpl implements AccountHome {
        private Account account;

        public AccountHomeImpl(Account account) {
            this.account = account;
        }

        public Account find(String id) { return account; }
        public EJBMetaData getEJBMetaData() { return null; }
        public HomeHandle getHomeHandle() { return null; }
        public void remove(Handle handle) { }
        public void remove(Object primaryKey) { }
    }

    public static final class Account_WLStub extends UserStub implements Account {
        public int balance() throws RemoteException {
            try { return ((Integer) call(Account.class, "balance", new Object[0])).intValue(); } catch (Throwable t) { throw remote(t); }
        }
        public EJBHome getEJBHome() throws RemoteException {
            try { return (EJBHome) call(Account.class, "getEJBHome", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
        public Object getPrimaryKey() throws RemoteException {
            try { return call(Account.class, "getPrimaryKey", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
        public void remove() throws RemoteException, RemoveException {
            // RemoveException is rethrown before the general handler for the same reason as
            // EchoException in Echo_WLStub.fail.
            try { call(Account.class, "remove", new Object[0]); } catch (RemoveException e) { throw e; } catch (Throwable t) { throw remote(t); }
        }
        public Handle getHandle() throws RemoteException {
            try { return (Handle) call(Account.class, "getHandle", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
        public boolean isIdentical(EJBObject o) throws RemoteException {
            try { return ((Boolean) call(Account.class, "isIdentical", new Object[] { o })).booleanValue(); } catch (Throwable t) { throw remote(t); }
        }
    }

    public static final class AccountHome_WLStub extends UserStub implements AccountHome {
        public Account find(String id) throws RemoteException {
            try { return (Account) call(AccountHome.class, "find", new Object[] { id }); } catch (Throwable t) { throw remote(t); }
        }
        public EJBMetaData getEJBMetaData() throws RemoteException {
            try { return (EJBMetaData) call(AccountHome.class, "getEJBMetaData", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
        public HomeHandle getHomeHandle() throws RemoteException {
            try { return (HomeHandle) call(AccountHome.class, "getHomeHandle", new Object[0]); } catch (Throwable t) { throw remote(t); }
        }
        public void remove(Handle handle) throws RemoteException, RemoveException {
            // Both remove overloads throw at once without sending any request.
            throw new UnexpectedException("remove(Handle) is not called by these tests");
        }
        public void remove(Object primaryKey) throws RemoteException, RemoveException {
            throw new UnexpectedException("remove(Object) is not called by these tests");
        }
    }
}
