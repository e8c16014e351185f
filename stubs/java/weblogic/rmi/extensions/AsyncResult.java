// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

/**
 * The type of a result that arrives after the call returns.
 */
public interface AsyncResult {
}
