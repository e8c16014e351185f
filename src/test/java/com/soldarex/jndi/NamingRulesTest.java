/*
 * Checks the naming rules without a running domain: which names FactoryNameParser accepts, and how
 * Exceptions.corba2NamingException maps each CORBA exception to a JNDI exception while keeping it
 * as the root cause. It also checks that a WLEFactoryContext refuses bind.
 */
package com.soldarex.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.soldarex.Tobj.CannotProceed;
import com.soldarex.Tobj.InvalidDomain;
import com.soldarex.Tobj.InvalidName;
import com.soldarex.Tobj.RegistrarNotAvailable;
import com.soldarex.TobjS.OverFlow;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CosLifeCycle.NoFactory;
import org.junit.Test;

public class NamingRulesTest {
    /**
     * Builds n copies of c by filling a new char array, which starts as all '\0', and replacing
     * the nulls. For example, repeat('n', 3) is "nnn".
     */
    static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void namesAreFlatPrintableAndAtMost128Long() throws Exception {
        FactoryNameParser parser = new FactoryNameParser();
        // The longest legal name is 128 characters in all: '!' and '~' are the two ends of the
        // accepted range, with 126 characters between them. It must parse as a single component.
        Name name = parser.parse("!" + repeat('n', 126) + "~");
        assertEquals(1, name.size());
        // Each entry breaks one rule: null, a non-ASCII letter, a tab, a DEL, and length. The DEL
        // entry is also 129 long yet expects InvalidNameException, so characters must be checked
        // before length.
        String[] bad = { null, "caf\u00e9", "tab\there", repeat('n', 128) + "\u007f", repeat('n', 129) };
        Class[] errors = { InvalidNameException.class, InvalidNameException.class, InvalidNameException.class,
                           InvalidNameException.class, SizeLimitExceededException.class };
        for (int i = 0; i < bad.length; i++) {
            try {
                parser.parse(bad[i]);
                // fail(bad[i]) names the input that was wrongly accepted. Its AssertionError is
                // not a NamingException, so the catch below lets it through.
                fail(bad[i]);
            } catch (NamingException e) {
                assertEquals(errors[i], e.getClass());
            }
        }
    }

    @Test
    public void corbaExceptionsMapToNamingExceptions() {
        // The Tobj and TobjS forms of each exception are both mapped here, with is_remote set to
        // false.
        Exception[] in = { new CannotProceed(), new com.soldarex.TobjS.CannotProceed(), new InvalidName(),
                           new com.soldarex.TobjS.InvalidName(), new OverFlow(), new RegistrarNotAvailable(),
                           new com.soldarex.TobjS.RegistrarNotAvailable(), new InvalidDomain(), new NoFactory(),
                           new NO_PERMISSION(), new COMM_FAILURE(), new Exception() };
        Class[] local = { ConfigurationException.class, ConfigurationException.class, InvalidNameException.class,
                          InvalidNameException.class, SizeLimitExceededException.class, ServiceUnavailableException.class,
                          ServiceUnavailableException.class, CommunicationException.class, NameNotFoundException.class,
                          NoPermissionException.class, NamingException.class, NamingException.class };
        for (int i = 0; i < in.length; i++) {
            NamingException ne = Exceptions.corba2NamingException(in[i], "Echo", false);
            assertEquals(in[i].toString(), local[i], ne.getClass());
            // The mapped exception must carry the very same instance as its root cause.
            assertSame(in[i], ne.getRootCause());
        }
        // The server-side variants are not expected from a remote domain.
        assertEquals(NamingException.class, Exceptions.corba2NamingException(new OverFlow(), "Echo", true).getClass());
        // With is_remote true, TobjS OverFlow and InvalidName fall back to plain NamingException,
        // while the Tobj InvalidName still maps to InvalidNameException.
        assertEquals(NamingException.class, Exceptions.corba2NamingException(new com.soldarex.TobjS.InvalidName(), "Echo", true).getClass());
        assertEquals(InvalidNameException.class, Exceptions.corba2NamingException(new InvalidName(), "Echo", true).getClass());

        // The explanation quotes the name looked up.
        assertEquals("ERROR: Name not found: \"Echo\"",
                     Exceptions.corba2NamingException(new NoFactory(), "Echo", true).getExplanation());
        // A null name appears as an empty quoted string.
        assertEquals("ERROR: Invalid name provided for naming operation: \"\"",
                     Exceptions.corba2NamingException(new InvalidName(), null, true).getExplanation());
    }

    @Test
    public void theNamespaceIsReadOnly() throws Exception {
        // Every collaborator is null, so bind must throw before touching the finder or the
        // bootstrap.
        WLEFactoryContext ctx = new WLEFactoryContext(null, null, null, true, false);
        try {
            ctx.bind("Echo", "x");
            fail();
        } catch (OperationNotSupportedException e) {
        }
    }
}
