// Stand-in for the application server runtime class of this name: only what this library calls.
package weblogic.ejb.internal;

import java.io.Serializable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

/**
 * The metadata of an EJB; the named classes are loaded when asked for.
 */
public class EJBMetaDataImpl implements EJBMetaData, Serializable {
    private EJBHome home;
    private String homeInterfaceClassName;
    private String primaryKeyClassName;
    private String remoteInterfaceClassName;
    private boolean isSession;

    public EJBMetaDataImpl(EJBHome home, String homeInterfaceClassName, String primaryKeyClassName,
                           String remoteInterfaceClassName, boolean isSession) {
        this.home = home;
        this.homeInterfaceClassName = homeInterfaceClassName;
        this.primaryKeyClassName = primaryKeyClassName;
        this.remoteInterfaceClassName = remoteInterfaceClassName;
        this.isSession = isSession;
    }

    public EJBHome getEJBHome() {
        return home;
    }

    public Class getHomeInterfaceClass() {
        return load(homeInterfaceClassName);
    }

    public Class getPrimaryKeyClass() {
        return load(primaryKeyClassName);
    }

    public Class getRemoteInterfaceClass() {
        return load(remoteInterfaceClassName);
    }

    public boolean isSession() {
        return isSession;
    }

    /**
     * Gives false for every bean in this stub, a stateless session bean included, whereas the
     * EJBMetaData contract reports true for a stateless session bean.
     */
    public boolean isStatelessSession() {
        return false;
    }

    private static Class load(String name) {
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException cnfe) {
            throw new weblogic.utils.AssertionError(cnfe);
        }
    }
}
