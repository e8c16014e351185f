// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.utils;

public class AssertionError extends Error {
    public AssertionError() {
    }

    public AssertionError(String s) {
        super(s);
    }

    public AssertionError(Throwable t) {
        super(t);
    }
}
