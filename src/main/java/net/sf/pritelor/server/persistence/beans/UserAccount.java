/*
 * A user account whose identity is only its username: equals and hashCode both use that field
 * alone.
 */
package net.sf.pritelor.server.persistence.beans;

/**
 * A user of the messaging system, known by its username.
 */
public class UserAccount {

    private String username;

    protected UserAccount() {
    }

    public UserAccount(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @SuppressWarnings("unused")
    private void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean equals(Object obj) {
        // An account with a null username equals no account, not even itself; new
        // UserAccount(null).equals(itself) is false.
        return obj instanceof UserAccount && getUsername() != null
                && getUsername().equals(((UserAccount) obj).getUsername());
    }

    @Override
    public int hashCode() {
        // A null username hashes to 0.
        return getUsername() == null ? 0 : getUsername().hashCode();
    }
}
