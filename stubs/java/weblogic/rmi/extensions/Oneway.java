// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.rmi.extensions;

/**
 * Marks a remote interface whose methods are sent without waiting for a reply.
 */
public interface Oneway {
}
