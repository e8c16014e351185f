package com.soldarex.Tobj;

/**
 * The rules for a name in the domain's flat factory namespace.
 */
public class LName {
    /**
     * True when every character is printable ASCII other than space.
     */
    public static boolean is_valid_string(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '!' to '~' keeps printable ASCII only, rejecting space, tab, DEL and non-ASCII; an
            // empty string passes.
            if (c < '!' || c > '~')
                return false;
        }
        return true;
    }
}
