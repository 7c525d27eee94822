/*
 * Holds every live conference session in one static map keyed by session ID and guarded by the
 * map's own monitor. Sessions enter through createNew and leave either explicitly or when they
 * become empty.
 */
package net.sf.pritelor.server.conference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.pritelor.common.PeerSocketWrapper;

public class ConferenceSessionPool 
{
	private static final Map<String, ConferenceSession> sessionMap = new HashMap<String, ConferenceSession>();
	
	public static void createNew(PeerSocketWrapper creator, String sessionID)
	{
		if (creator != null) {
			synchronized(sessionMap) {
				// An existing session with the same ID is replaced without notifying its members.
				sessionMap.put(sessionID, new ConferenceSession(sessionID, creator));
			}
		}
	}
	
	public static ConferenceSession getSession(String sessionID) {
		synchronized (sessionMap) {
			return sessionMap.get(sessionID);
		}
	}
	
	public static void endSession(String sessionID) {
		synchronized (sessionMap) {
			sessionMap.remove(sessionID);
		}
	}
	
	public static void removeFromAllSessions(String username) {
		// iterate over a copy, since an emptied session removes itself from the map
		Iterator<String> iter;
		synchronized (sessionMap) {
			iter = new ArrayList<String>(sessionMap.keySet()).iterator();
		}
		
		while (iter.hasNext()) {
			String sessionID = iter.next();
			// The map lock is released before each session is asked to remove the user, so this
			// lock is never held while taking a session's lock; getSession returns null for a
			// session already gone.
			ConferenceSession session = getSession(sessionID);
			
			if (session != null) {
				session.removeFromSession(username);
			}
		}
	}
	
	public static void removeSession(String sessionID) {
		synchronized (sessionMap) {
			sessionMap.remove(sessionID);
		}
	}
}
