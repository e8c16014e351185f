// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.utils.reflect;

import java.lang.reflect.Method;

/**
 * A method known by its name and parameter types.
 */
public class MethodKey {
    private String key;

    public MethodKey(Method m) {
        StringBuffer sb = new StringBuffer(m.getName()).append('(');
        Class[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(types[i].getName());
        }
        key = sb.append(')').toString();
    }

    public String toString() {
        return key;
    }
}
