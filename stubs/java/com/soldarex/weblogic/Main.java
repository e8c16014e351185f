// Stand-in for the server runtime's main object (a host, not rebuilt here): it opens the resource
// manager, which here has nothing behind it.
package com.soldarex.weblogic;

public class Main {
    private static Main theOne = new Main();
    private Transactions transactions = new Transactions();

    public static Main getIt() {
        return theOne;
    }

    public Transactions getTransactions() {
        return transactions;
    }

    public static class Transactions {
        /**
         * Opens the resource manager; 0 is success.
         */
        public int txOpen() {
            return 0;
        }
    }
}
