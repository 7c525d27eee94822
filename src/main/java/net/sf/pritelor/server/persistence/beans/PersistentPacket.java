/*
 * Records one action for a user as XML text, along with a time and a database id, and saves itself
 * through DataAccessor when run as a queued Task. Callers set the action either as raw XML with
 * setPacket or as an AsyncTransaction, which is converted to XML when set and parsed back when
 * read. execute wraps persist and logs failures instead of throwing, while persist rethrows them
 * as PersistenceException. Equality and hashing look only at the user, not at the packet or the
 * time.
 */
package net.sf.pritelor.server.persistence.beans;

import net.sf.pritelor.common.XMLConversionUtil;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.AsyncTransaction;
import net.sf.pritelor.common.taskq.Task;
import net.sf.pritelor.exception.CatchupException;
import net.sf.pritelor.exception.PersistenceException;
import net.sf.pritelor.server.persistence.DataAccessor;

/**
 * Class to encapsulate actions that needs to be persisted in the database
 * 
 */
public class PersistentPacket implements Task {

    /**
     * Database Id
     */
    private int id;

    private UserAccount user;

    private String packet;

    private Long time;

    public void setPacket(String action) {
        this.packet = action;
    }

    public String getPacket() {
        return this.packet;
    }

    /**
     * Parses the stored XML back into a packet and casts it. On a conversion failure the error is
     * logged and null is returned, so callers must check for null.
     */
    public AsyncTransaction getAsyncTransactionObject() {

        AsyncTransaction asyncTransaction = null;

        try {
            asyncTransaction = (AsyncTransaction) XMLConversionUtil.convertToPacket(packet);
        } catch (CatchupException e) {
            LoggerFactory.getAsyncLogger().error(e);
        }

        return asyncTransaction;
    }

    /**
     * Converts the transaction to XML and stores it. If conversion fails, the error is only logged
     * and the previous packet text stays as it was.
     */
    public void setAsyncTransactionObject(AsyncTransaction asyncTransaction) {
        try {
            packet = XMLConversionUtil.convertToXML(asyncTransaction);
        } catch (CatchupException e) {
            LoggerFactory.getAsyncLogger().error(e);
        }
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public UserAccount getUser() {
        return user;
    }

    public void setUser(UserAccount user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Opens a fresh DataAccessor for this one save and calls clean in finally, so its resources
     * are released whether the save succeeds or fails.
     */
    public void persist() throws PersistenceException {
        DataAccessor dataAccessor = null;
        try {
            dataAccessor = new DataAccessor();
            dataAccessor.persistPacket(this);
        } catch (Exception e) {
            // The message reads the user's name, so a user must be set before persisting.
            LoggerFactory.getAsyncLogger().error(
                    "An error occured while persisting the action for " + user.getUsername(), e);
            // Any exception, checked or unchecked, is wrapped so callers see a single
            // PersistenceException type.
            throw new PersistenceException(e);
        } finally {
            if (dataAccessor != null) {
                dataAccessor.clean();
            }
        }
    }

    @Override
    public void execute() {
        try {
            persist();
        } catch (PersistenceException e) {
            LoggerFactory.getAsyncLogger().error("An error occured while persisting the action", e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;

        // Two packets for the same user are equal even when their actions and times differ.
        if (obj != null && obj.getClass().getName().equals(this.getClass().getName())) {
            PersistentPacket persistentAction = (PersistentPacket) obj;

            if (this.user != null && persistentAction.getUser() != null) {
                equals = this.user.equals(persistentAction.getUser());
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }
}
