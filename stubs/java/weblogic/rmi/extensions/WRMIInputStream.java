// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

import java.io.IOException;

/**
 * The result of a call, read by the stub.
 */
public interface WRMIInputStream {
    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    char readChar() throws IOException;

    double readDouble() throws IOException;

    float readFloat() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    Object readObject() throws ClassNotFoundException, IOException;

    Object readObject(Class c) throws ClassNotFoundException, IOException;

    int readShort() throws IOException;

    String readString() throws IOException;
}
