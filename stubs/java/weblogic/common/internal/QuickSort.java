// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.common.internal;

import java.util.Arrays;

public class QuickSort {
    public static void sort(String[] a) {
        Arrays.sort(a);
    }
}
