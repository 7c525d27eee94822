package net.sf.pritelor.client.conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.sf.pritelor.common.InstantMessage;

/**
 * Shows the received instant messages in their conversation windows: one
 * window per buddy, one per conference (by session id), opened as needed.
 */
public class InstantMessageProcessor {

    /** windows by buddy username or conference session id; used on the event dispatch thread only */
    private static final Map<String, ConversationWindow> windows = new HashMap<String, ConversationWindow>();

    private InstantMessageProcessor() {
    }

    /**
     * Shows the message in its window, opening the window if needed; a
     * conference message without text only opens the window.
     */
    public static void processMessage(InstantMessage im) {
        SwingUtilities.invokeLater(() -> {
            boolean conference = im.getType() == InstantMessage.IMType.CONFERENCE_MSG;
            ConversationWindow window = getWindow(conference ? im.getSessionID() : im.getFromUser(), conference);
            window.setVisible(true);
            if (im.getType() == InstantMessage.IMType.SHOCK) {
                window.shock(im.getFromUser());
            } else if (im.getMessageTxt() != null) {
                String sentTime = im.isOfflineMessage()
                        ? "[sent " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(im.getSentTimeMillis())) + "] "
                        : "";
                window.append(sentTime + im.getFromUser() + ": " + im.getMessageTxt());
            }
        });
    }

    /**
     * Opens the conversation window of a buddy or of a conference.
     */
    public static void openWindow(String key, boolean conference) {
        SwingUtilities.invokeLater(() -> getWindow(key, conference).setVisible(true));
    }

    /**
     * @return the window of the buddy or of the conference, created (not
     * shown) if needed; to be called on the event dispatch thread
     */
    static ConversationWindow getWindow(String key, boolean conference) {
        ConversationWindow window = windows.get(key);
        if (window == null) {
            window = new ConversationWindow(key, conference);
            windows.put(key, window);
        }
        return window;
    }
}
