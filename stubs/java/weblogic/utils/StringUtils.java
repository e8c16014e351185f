// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.utils;

import java.util.StringTokenizer;

public class StringUtils {
    /**
     * Every piece of s between the delimiter characters, empty pieces left out.
     */
    public static String[] splitCompletely(String s, String delimiters) {
        StringTokenizer st = new StringTokenizer(s, delimiters);
        String[] pieces = new String[st.countTokens()];
        for (int i = 0; i < pieces.length; i++)
            pieces[i] = st.nextToken();
        return pieces;
    }
}
