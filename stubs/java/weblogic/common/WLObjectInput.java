// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class WLObjectInput extends ObjectInputStream {
    public WLObjectInput(InputStream in) throws IOException {
        super(in);
    }

    public Object readObjectWL() throws IOException, ClassNotFoundException {
        return readObject();
    }

    public String readString() throws IOException, ClassNotFoundException {
        return (String) readObject();
    }
}
