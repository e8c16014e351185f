// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.common;

import java.io.IOException;

/**
 * An object that writes and reads its own state.
 */
public interface WLSerializable {
    void readObject(WLObjectInput in) throws IOException, ClassNotFoundException;

    void writeObject(WLObjectOutput out) throws IOException;
}
