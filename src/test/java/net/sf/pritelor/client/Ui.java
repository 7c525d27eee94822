package net.sf.pritelor.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.client.ui.ClientMain;

/** Drives the client's windows as a user would: finds, clicks, types, and waits up to 10 s for each effect. */
public class Ui {

    /** The first non-null, non-false value of the condition, polled for up to 10 s. */
    public static <T> T until(Callable<T> condition) throws Exception {
        // 100 polls with 100 ms between them come to about 10 s; the sleep runs in the update
        // step, after each failed poll.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            try {
                T value = condition.call();
                // Boolean.FALSE counts as "not yet", so boolean conditions and lookups that return
                // null both work here.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (RuntimeException e) {
                // the UI changed under the look: look again
            }
        }
        throw new AssertionError("not seen in 10 s");
    }

    /**
     * Queues the action on the event thread and does not wait for it; callers check its effect
     * with until.
     */
    public static void edt(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /**
     * Depth first with the root before its children, so get(0) is the first match in that order.
     */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** The button of that text, or the first button if text is null. */
    public static AbstractButton button(Component root, String text) {
        // Returns null when nothing matches; click then throws at once, because the method
        // reference is bound before the action is queued.
        for (AbstractButton button : all(root, AbstractButton.class)) {
            if (text == null || text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    public static void click(Component root, String text) {
        AbstractButton button = button(root, text);
        edt(button::doClick);
    }

    public static void type(JTextField field, String text) {
        edt(() -> {
            field.setText(text);
            field.postActionEvent();
        });
    }

    /**
     * Waits for a dialog of the client, types the input (if not null) in its field, clicks the
     * button (the first if null), waits until it closes, and returns its message's text.
     */
    public static String answer(String buttonText, String input) throws Exception {
        // Only a showing JDialog that holds a JOptionPane counts, so other dialogs are passed
        // over.
        JDialog dialog = until(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && !all(window, JOptionPane.class).isEmpty()) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        // The text is read before the click, because the dialog goes away afterwards.
        Object message = all(dialog, JOptionPane.class).get(0).getMessage();
        StringBuilder text = new StringBuilder();
        // Each part of an Object[] message goes on its own line; a text area is read by its text,
        // and anything else by its toString.
        for (Object part : message instanceof Object[] ? (Object[]) message : new Object[] { message }) {
            text.append(part instanceof JTextArea ? ((JTextArea) part).getText() : part).append('\n');
        }
        edt(() -> {
            if (input != null) {
                all(dialog, JTextField.class).get(0).setText(input);
            }
            button(dialog, buttonText).doClick();
        });
        // Waits for the dialog to close, so the next answer cannot find this same dialog again.
        until(() -> !dialog.isShowing());
        return text.toString().trim();
    }

    public static Window window(String title) {
        for (Window window : Window.getWindows()) {
            // Only frames are matched by title; dialogs never are.
            if (window.isShowing() && window instanceof java.awt.Frame && title.equals(((java.awt.Frame) window).getTitle())) {
                return window;
            }
        }
        return null;
    }

    public static String transcript(Window window) {
        return all(window, JTextArea.class).get(0).getText();
    }

    /** The texts that a list shows, as its renderer draws them. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List<String> shown(JList list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Each cell is drawn unselected and without focus; the renderer must return a JLabel,
            // or the cast throws.
            Component cell = list.getCellRenderer().getListCellRendererComponent(list,
                    list.getModel().getElementAt(i), i, false, false);
            texts.add(((javax.swing.JLabel) cell).getText());
        }
        return texts;
    }

    public static List<String> buddies() {
        return shown(all(BuddiesPanel.getInstance(), JList.class).get(0));
    }

    /** Fills the login panel, logging off first if logged in, and closing any dialog left over. */
    public static void fill(String username, String password) throws Exception {
        // Disposes every dialog, hidden ones too, so a leftover dialog from an earlier test cannot
        // be taken for a new one.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog) {
                edt(window::dispose);
            }
        }
        if (BuddiesPanel.getInstance().isShowing()) {
            click(BuddiesPanel.getInstance(), "Log off");
        }
        until(() -> button(frame(), "Log in").isShowing());
        // In component order, the first field is the username and the second is the password.
        List<JTextField> fields = all(frame(), JTextField.class);
        edt(() -> {
            fields.get(0).setText(username);
            fields.get(1).setText(password);
        });
    }

    public static void login(String username, String password) throws Exception {
        fill(username, password);
        click(frame(), "Log in");
    }

    /**
     * Always signs up with the password "secret", the one the tests log in with.
     */
    public static String signup(String username) throws Exception {
        fill(username, "secret");
        click(frame(), "Sign up");
        return answer(null, null);
    }

    public static Container frame() {
        return ClientMain.getInstance().getFrame();
    }
}
