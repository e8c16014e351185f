/*
 * Object input stream for Java values carried over IIOP. It widens class lookup beyond the default
 * and turns SimpleStringWrapper records back into plain Strings as objects are read.
 */
package com.soldarex.rmi.iiop;

import com.soldarex.jndi.WLEInitialContextFactory;
import com.soldarex.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

class MarshalInputStream extends ObjectInputStream
{
    private ClassLoader classLoader;

    MarshalInputStream(InputStream in, ClassLoader classLoader)
        throws IOException, StreamCorruptedException
    {
        super(in);
        this.classLoader = classLoader;
        // Without this call, resolveObject would never be invoked.
        enableResolveObject(true);
    }

    /**
     * Tries the default resolution first, then the loader given at construction, and last the
     * loader from WLEInitialContextFactory after a debug message; only that last lookup's
     * ClassNotFoundException reaches the caller.
     */
    protected Class resolveClass(ObjectStreamClass classDesc)
        throws IOException, ClassNotFoundException
    {
        try {
            return super.resolveClass(classDesc);
        }
        catch (ClassNotFoundException e) {
            try {
                return Class.forName(classDesc.getName(), true, classLoader);
            }
            catch (ClassNotFoundException e1) {
                Debug.debug(17, "Failed to locally find class " + classDesc);
                return WLEInitialContextFactory.getLoader().loadClass(classDesc.getName());
            }
        }
    }

    /**
     * The String is built before release so the wrapper's data is still intact. With a high byte
     * of 0, each byte becomes one char, and the count comes from ssw.array.length().
     */
    protected Object resolveObject(Object obj)
        throws IOException
    {
        if (obj instanceof SimpleStringWrapper) {
            SimpleStringWrapper ssw = (SimpleStringWrapper)obj;
            String ret = new String(ssw.data, 0, 0, ssw.array.length());

            ssw.release();

            return ret;
        }
        
        return obj;
    }
}
