/*
 * Holds one user-to-buddy link between two UserAccount objects, and is serializable so it can be
 * stored or sent as one value. Two pairs are equal only when both users and both buddies are
 * non-null and equal. The hash combines the hashes of the two accounts.
 */
package net.sf.pritelor.server.persistence.beans;

import java.io.Serializable;

public class BuddyPair implements Serializable {

    private static final long serialVersionUID = -6988922576797489053L;

    private UserAccount user;

    private UserAccount buddy;

    public UserAccount getBuddy() {
        return buddy;
    }

    public void setBuddy(UserAccount buddy) {
        this.buddy = buddy;
    }

    public UserAccount getUser() {
        return user;
    }

    public void setUser(UserAccount user) {
        this.user = user;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        if (obj != null && this.getClass() == obj.getClass()) {
            boolean usersEqual = false, buddiesEqual = false;

            BuddyPair buddyPair = (BuddyPair) obj;

            // A null user on either side leaves usersEqual false, so the whole comparison fails
            // whatever the buddies are.
            if (this.user != null && buddyPair.getUser() != null) {
                usersEqual = this.user.equals(buddyPair.getUser());
            }

            if (this.buddy != null && buddyPair.getBuddy() != null) {
                buddiesEqual = this.buddy.equals(buddyPair.getBuddy());
            }

            retVal = usersEqual && buddiesEqual;
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        // Adding the two hashes makes the result independent of order: user hash 5 with buddy hash
        // 9 gives 14, and the swapped pair also gives 14, although those two pairs are not equal.
        return (this.user != null ? this.user.hashCode() : 0) + (this.buddy != null ? this.buddy.hashCode() : 0);
    }

}
