// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class WLObjectOutput extends ObjectOutputStream {
    public WLObjectOutput(OutputStream out) throws IOException {
        super(out);
    }

    public void writeObjectWL(Object obj) throws IOException {
        writeObject(obj);
    }

    public void writeString(String s) throws IOException {
        writeObject(s);
    }
}
