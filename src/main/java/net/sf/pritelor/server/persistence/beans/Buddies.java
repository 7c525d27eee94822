/*
 * Wraps a single BuddyPair so that two wrappers compare and hash by that pair alone. An instance
 * whose pair is null equals no object.
 */
package net.sf.pritelor.server.persistence.beans;

public class Buddies {

    private BuddyPair buddyPair;

    public BuddyPair getBuddyPair() {
        return buddyPair;
    }

    public void setBuddyPair(BuddyPair buddyPair) {
        this.buddyPair = buddyPair;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;

        // Compares class names rather than Class objects, so only an object whose runtime class
        // has the same name qualifies; subclasses do not.
        if (obj != null && obj.getClass().getName().equals(this.getClass().getName())) {
            Buddies buddies = (Buddies) obj;

            if (this.buddyPair != null && buddies.getBuddyPair() != null) {
                equals = this.buddyPair.equals(buddies.getBuddyPair());
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes to 0 when no pair is set, otherwise takes the pair's own hash.
        return buddyPair != null ? buddyPair.hashCode() : 0;
    }

}
