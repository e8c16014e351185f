// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public byte[] digestBits;
    private MessageDigest md;

    public MD5() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new weblogic.utils.AssertionError(e);
        }
    }

    public void update(byte[] b) {
        md.update(b);
    }

    public void computeCurrent() {
        digestBits = md.digest();
    }
}
