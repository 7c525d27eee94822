/*
 * Wraps one Hibernate session, taken from HibernateCoordinator when the accessor is built, and
 * runs the server's buddy queries and its stored-packet reads and writes over it. Reads run as
 * plain queries, while each write opens its own transaction and commits it before returning. Every
 * HibernateException is rethrown as DataAccessException, so callers handle one checked type. The
 * caller owns the accessor and ends its work with clean(), which hands the session back to the
 * coordinator to close.
 */
package net.sf.pritelor.server.persistence;

import java.util.List;

import net.sf.pritelor.exception.DataAccessException;
import net.sf.pritelor.server.persistence.beans.Buddies;
import net.sf.pritelor.server.persistence.beans.BuddyPair;
import net.sf.pritelor.server.persistence.beans.PersistentPacket;
import net.sf.pritelor.server.persistence.beans.UserAccount;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * A unit of work over one Hibernate session; <code>clean()</code> ends it.
 * 
 */
public class DataAccessor {

    /**
     * Used by every query and transaction of this accessor and never replaced, so all its work
     * runs in one session.
     */
    private final Session session;

    public DataAccessor() throws DataAccessException {
        try {
            session = HibernateCoordinator.getInstance().getSession();
        } catch (HibernateException e) {
            // Opening the session either succeeds or surfaces as DataAccessException, so a built
            // accessor always holds a session.
            throw new DataAccessException(e);
        }
    }

    /**
     * @return usernames of the buddies of the given user
     */
    @SuppressWarnings("unchecked")
    public List<String> getBuddyList(String username) throws DataAccessException {
        try {
            // Follows Buddies to BuddyPair to its user and buddy: rows whose user has the given
            // name yield the buddy's username, and a user with no buddies gets an empty list.
            return session.createQuery(
                    "select b.buddyPair.buddy.username from Buddies b where b.buddyPair.user.username = :username")
                    .setString("username", username).list();
        } catch (HibernateException e) {
            throw new DataAccessException(e);
        }
    }

    public boolean areBuddies(String username, String buddy) throws DataAccessException {
        try {
            // Only asks whether a first match exists, so duplicate rows don't change the answer.
            // The relation is directed: areBuddies("ann", "bob") looks only at rows with ann as
            // the user.
            return session.createQuery(
                    "from Buddies b where b.buddyPair.user.username = :username and b.buddyPair.buddy.username = :buddy")
                    .setString("username", username).setString("buddy", buddy).iterate().hasNext();
        } catch (HibernateException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Puts each user in the other's buddy list.
     */
    public void setAsBuddies(String username, String buddy) throws DataAccessException {
        try {
            // For setAsBuddies("ann", "bob") the rows (ann, bob) and (bob, ann) are saved and
            // committed in the same transaction.
            Transaction tx = session.beginTransaction();
            session.saveOrUpdate(createBuddies(username, buddy));
            session.saveOrUpdate(createBuddies(buddy, username));
            tx.commit();
        } catch (HibernateException e) {
            throw new DataAccessException(e);
        }
    }

    public void persistPacket(PersistentPacket persistentPacket) throws DataAccessException {
        try {
            // Each packet gets its own committed transaction, so it is kept whatever this accessor
            // does next.
            Transaction tx = session.beginTransaction();
            session.save(persistentPacket);
            tx.commit();
        } catch (HibernateException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * @return the stored packets of the given user, oldest first
     */
    @SuppressWarnings("unchecked")
    List<PersistentPacket> getPersistentPackets(String username) throws DataAccessException {
        try {
            // Ordered by time and then by id, so packets stored with the same time still come back
            // in a fixed order.
            return session.createQuery("from PersistentPacket p where p.user.username = :username order by p.time, p.id")
                    .setString("username", username).list();
        } catch (HibernateException e) {
            throw new DataAccessException(e);
        }
    }

    void deletePersistentPackets(List<PersistentPacket> persistentPackets) throws DataAccessException {
        try {
            // All deletions commit together in one transaction.
            Transaction tx = session.beginTransaction();
            for (PersistentPacket persistentPacket : persistentPackets) {
                session.delete(persistentPacket);
            }
            tx.commit();
        } catch (HibernateException e) {
            throw new DataAccessException(e);
        }
    }

    public void clean() {
        HibernateCoordinator.getInstance().closeSession(session);
    }

    private Buddies createBuddies(String username, String buddy) {
        // Builds an unsaved row whose two accounts are given by username alone.
        BuddyPair buddyPair = new BuddyPair();
        buddyPair.setUser(new UserAccount(username));
        buddyPair.setBuddy(new UserAccount(buddy));
        Buddies buddies = new Buddies();
        buddies.setBuddyPair(buddyPair);
        return buddies;
    }
}
