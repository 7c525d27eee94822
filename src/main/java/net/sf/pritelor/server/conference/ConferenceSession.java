/*
 * Keeps the set of connections taking part in one group chat and broadcasts membership changes and
 * messages to them. Every read or change of the set happens while holding its monitor, so joins,
 * leaves and message fan-out do not interleave. When a removal leaves the set empty, the session
 * drops itself from ConferenceSessionPool, taking that pool's lock while still holding its own.
 */
package net.sf.pritelor.server.conference;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.packet.ConfSessionModified;
import net.sf.pritelor.common.packet.IMAction;

public class ConferenceSession {
	
	private final String sessionID;

	private final Set<PeerSocketWrapper> members = new HashSet<PeerSocketWrapper>();
	
	public ConferenceSession(String sessionID, PeerSocketWrapper creatorWrapper) {
		this.sessionID = sessionID;
		
		// The creator joins without a MEMBER_JOINED notice.
		members.add(creatorWrapper);
	}
	
	public void addToSession(PeerSocketWrapper invitee) {
		if (invitee != null) {
			synchronized(members) {
				ClientStatus status = invitee.getStatus();
				
				// An invisible invitee is announced as OFFLINE.
				ConfSessionModified modified = new ConfSessionModified(sessionID, invitee.getUsername(), ConfSessionModified.Modification.MEMBER_JOINED,
						status == ClientStatus.INVISIBLE ? ClientStatus.OFFLINE : status);
				
				// Existing members are notified before the invitee is added, so the invitee gets
				// no notice of its own join.
				for (PeerSocketWrapper member : members)
					member.dispatchPacket(modified);
				
				members.add(invitee);
			}
		}
	}
	
	public void removeFromSession(PeerSocketWrapper memberToRemove) {
		synchronized(members) {
			// Removing first keeps the leaving member out of the MEMBER_LEFT broadcast.
			members.remove(memberToRemove);
			
			ConfSessionModified modified = new ConfSessionModified(sessionID, memberToRemove.getUsername(), ConfSessionModified.Modification.MEMBER_LEFT,
					ClientStatus.OFFLINE);
			
			for (PeerSocketWrapper member : members)
				member.dispatchPacket(modified);
			
			if (members.isEmpty())
				selfDestroy();
		}		
	}
	
	public void removeFromSession(String memberToRemove) {
		synchronized(members) {
			Iterator<PeerSocketWrapper> iter = members.iterator();
			
			while (iter.hasNext()) {
				PeerSocketWrapper member = iter.next();
				
				String memberUsername = member.getUsername();

				// Usernames match ignoring case, and only the first match is removed; the empty
				// check below runs even when nothing matched.
				if (memberUsername.equalsIgnoreCase(memberToRemove)) {
					iter.remove();
					
					ConfSessionModified modified = new ConfSessionModified(sessionID, memberToRemove, ConfSessionModified.Modification.MEMBER_LEFT,
							ClientStatus.OFFLINE);

					for (PeerSocketWrapper conMember : members)
						conMember.dispatchPacket(modified);
					
					break;
				}
			}
			
			if (members.isEmpty())
				selfDestroy();
		}			
	}

	public void process(IMAction imAction) {
		synchronized(members) {
			for (PeerSocketWrapper member : members) {
				// The sender, found by a case-insensitive compare with the message's from user,
				// does not get its own message back.
				if (!member.getUsername().equalsIgnoreCase(imAction.getIM().getFromUser()))
					member.dispatchPacket(imAction);
			}
		}
	}

	public void populateMembers(Map<String, ClientStatus> membersMap)
	{
		synchronized(members) {
			for (PeerSocketWrapper member : members) {
				ClientStatus status = member.getStatus();
				// Fills the caller's map instead of returning one; an existing entry under the
				// same username is overwritten, with invisible shown as OFFLINE.
				membersMap.put(member.getUsername(), status == ClientStatus.INVISIBLE ? ClientStatus.OFFLINE : status);
			}
		}
	}
	
	private void selfDestroy() {
		ConferenceSessionPool.removeSession(sessionID);
	}
}
