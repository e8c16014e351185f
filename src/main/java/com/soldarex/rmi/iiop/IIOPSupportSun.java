/*
 * IIOPSupport subclass that create_it picks for the default ORB class name. Remote Java objects
 * are exported as Tie objects, cached per object, that pass each request and the servant to the
 * GenericSkeleton for its class. Object references cross ObjectOutput streams as an int byte count
 * followed by their CDR encoding.
 */
package com.soldarex.rmi.iiop;

import com.sun.CORBA.iiop.CDRInputStream;
import com.sun.CORBA.iiop.CDROutputStream;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.ServerRequest;

public class IIOPSupportSun extends IIOPSupport {
  static WeakHashMap map = new WeakHashMap();

  public DynamicImplementation export(Object remoteObject) {
    Tie tie = (Tie)map.get(remoteObject);
    if (tie != null)
      return tie;
    tie = new Tie(remoteObject);
    map.put(remoteObject, tie);
    return tie;
  }

  protected org.omg.CORBA.Object extractCORBAObject(byte[] buf) {
    return new CDRInputStream(orb, buf, buf.length).read_Object();
  }



  protected void insertCORBAObject(org.omg.CORBA.Object corbaObject, ObjectOutput oo) throws IOException {
    MyCDROutputStream cdr = new MyCDROutputStream();
    cdr.write_Object(corbaObject);
    cdr.append(oo);
  }

  static class Tie extends DynamicImplementation {
    private GenericSkeleton skel;
    private WeakReference servant;
    
    Tie(Object servant) {
      this.servant = new WeakReference(servant);
      this.skel = GenericSkeleton.find(servant.getClass());
    }
    
    /**
     * Returns a copy, so callers cannot change the skeleton's array.
     */
    public String[] _ids() {
      return (String[]) skel.getTypeIDs().clone();
    }
    
    public void invoke(ServerRequest req) {
      skel.invoke(req, this, servant.get());
    }
  }

  static class MyCDROutputStream extends CDROutputStream {
    MyCDROutputStream(){
      super(null);
    }

    /**
     * Writes only the filled part of the CDR buffer, size bytes, after the count, matching what
     * IIOPSupport.extractCORBAObject(ObjectInput) reads.
     */
    void append(ObjectOutput oo) throws IOException {
      oo.writeInt(size);
      oo.write(buf, 0, size);
    }
  }


}
