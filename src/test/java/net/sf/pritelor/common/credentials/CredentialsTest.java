/*
 * Checks that both SimpleCredentials and DigestedCredentials reject an empty username or an empty
 * password with CatchupException, and that each accepts the pair once both fields are filled.
 * After each refusal a username is put back, so each case leaves only one field empty.
 */
package net.sf.pritelor.common.credentials;

import static org.junit.Assert.fail;

import net.sf.pritelor.exception.CatchupException;

import org.junit.Test;

public class CredentialsTest {

    @Test
    public void validateRefusesAnEmptyUsernameOrPassword() throws Exception {
        for (Credentials credentials : new Credentials[] { new SimpleCredentials(), new DigestedCredentials() }) {
            assertRefused(credentials, "", "secret");
            assertRefused(credentials, "alice", "");
            // The last refusal left the password empty; refilling it gives a valid pair that
            // validate must accept.
            credentials.setPassword("secret");
            credentials.validate();
        }
    }

    private static void assertRefused(Credentials credentials, String username, String password) {
        credentials.setUsername(username);
        credentials.setPassword(password);
        try {
            credentials.validate();
            fail("accepted '" + username + "'/'" + password + "'");
        } catch (CatchupException expected) {
            credentials.setUsername("alice");
        }
    }
}
