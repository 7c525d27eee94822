/*
 * Keeps, for each conference session id, a map of member names to status, guarded by one lock.
 * After every change it hands a sorted copy of that conference's members to the conference window
 * on the event dispatch thread. A member map is created on first use, so adding to or removing
 * from an unknown conference creates the conference and also creates, but does not show, its
 * window.
 */
package net.sf.pritelor.client.conversation;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import net.sf.pritelor.common.ClientStatus;

/**
 * Keeps the members of each conference and their status, and shows them in
 * the conference's window.
 */
public class GroupConversationMgr {

    private static final GroupConversationMgr instance = new GroupConversationMgr();

    /** members and their status, by conference session id */
    private final Map<String, Map<String, ClientStatus>> conferences = new HashMap<String, Map<String, ClientStatus>>();

    private GroupConversationMgr() {
    }

    public static GroupConversationMgr getInstance() {
        return instance;
    }

    /**
     * Every public method is synchronized on the singleton, so changes and the copy taken for
     * display cannot interleave.
     */
    public synchronized void addMemberToConference(String sessionID, String member, ClientStatus status) {
        getMembers(sessionID).put(member, status);
        showMembers(sessionID);
    }

    public synchronized void addMembersToConference(String sessionID, Map<String, ClientStatus> members) {
        getMembers(sessionID).putAll(members);
        showMembers(sessionID);
    }

    public synchronized void removeMemberFromConference(String sessionID, String member) {
        getMembers(sessionID).remove(member);
        showMembers(sessionID);
    }

    /**
     * Shows the new status of a user in every conference where he is.
     */
    public synchronized void setBuddyStatus(String username, ClientStatus status) {
        // Only conferences that already list the user change, and each of those is redrawn; a user
        // who is in none of them is ignored.
        for (Map.Entry<String, Map<String, ClientStatus>> conference : conferences.entrySet()) {
            if (conference.getValue().containsKey(username)) {
                conference.getValue().put(username, status);
                showMembers(conference.getKey());
            }
        }
    }

    private Map<String, ClientStatus> getMembers(String sessionID) {
        // A TreeMap keeps each conference's members sorted by username.
        return conferences.computeIfAbsent(sessionID, id -> new TreeMap<String, ClientStatus>());
    }

    private void showMembers(String sessionID) {
        // The copy is taken while the lock is held, so the queued Swing task never reads the
        // shared map while another thread is changing it.
        Map<String, ClientStatus> members = new TreeMap<String, ClientStatus>(conferences.get(sessionID));
        SwingUtilities.invokeLater(() -> InstantMessageProcessor.getWindow(sessionID, true).setMembers(members));
    }
}
