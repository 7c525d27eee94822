/*
 * A bean pairing a UserAccount with a password string. Its accessors do no checks, so either field
 * may be null.
 */
package net.sf.pritelor.server.persistence.beans;

/**
 * The stored password of a user account.
 */
public class CredentialStore {

    private UserAccount userAccount;

    /**
     * Kept exactly as set; nothing here transforms it.
     */
    private String password;

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
