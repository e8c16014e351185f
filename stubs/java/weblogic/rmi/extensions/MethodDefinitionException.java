// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

public class MethodDefinitionException extends Exception {
    public MethodDefinitionException(String s) {
        super(s);
    }
}
