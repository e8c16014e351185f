// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

import java.io.IOException;

import weblogic.rmi.RemoteException;

/**
 * One call of a remote method: the stub writes the arguments in order, then sends it.
 */
public interface Request {
    WRMIInputStream getResults() throws Throwable;

    boolean hasResults();

    void sendAsync() throws RemoteException;

    void sendOneWay() throws RemoteException;

    WRMIInputStream sendReceive() throws Throwable;

    void setTimeOut(int msecs);

    void writeBoolean(boolean b) throws IOException;

    void writeByte(byte b) throws IOException;

    void writeChar(char c) throws IOException;

    void writeDouble(double d) throws IOException;

    void writeFloat(float f) throws IOException;

    void writeInt(int i) throws IOException;

    void writeLong(long l) throws IOException;

    void writeObject(Object obj) throws IOException;

    void writeObject(Object obj, Class c) throws IOException;

    void writeShort(short s) throws IOException;

    void writeString(String s) throws IOException;
}
