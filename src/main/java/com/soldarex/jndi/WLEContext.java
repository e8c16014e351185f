package com.soldarex.jndi;

import javax.naming.Context;

/**
 * Interface WLEContext should not be used directly in typical JNDI programming.
 * It provides property keys for client access to the naming service.
 * @see WLEInitialContextFactory
*/
public interface WLEContext extends Context {
    /*
     * This flag is used to tell the server-side of the initial context factory
     * how to find the client machine.
     */
    public final static String CLIENT_NAME="com.soldarex.client.name";  

    /*
     * This flag is used to send to the client from the server-side of the 
     * initial context factory what the system password is.
     */
    public final static String SYSTEM_PASSWORD="com.soldarex.system.password"; 

    /*
     * This flag is used to get the codebase from the server-side of the 
     * initial context factory.
     */
    public final static String CODEBASE="com.soldarex.codebase"; 
}
