package net.sf.pritelor.client.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.sf.pritelor.common.ClientStatus;

/**
 * Dialogs and components shared by the client's windows. The dialogs are
 * shown over the client's main frame.
 */
public class UIHelper {

    private UIHelper() {
    }

    public static void showMessageDialog(String message, String title, int messageType) {
        JOptionPane.showMessageDialog(ClientMain.getInstance().getFrame(), message, title, messageType);
    }

    /**
     * Shows an option dialog with the header on top, the text (if not null)
     * in a read-only text area and the footer (if not null) below.
     * 
     * @return index of the chosen option, or <code>JOptionPane.CLOSED_OPTION</code>
     */
    public static int showOptionDialog(String header, String textAreaText, String footer,
            int optionType, String[] options, String initialValue) {
        List<Object> message = new ArrayList<Object>();
        message.add(header);
        if (textAreaText != null) {
            JTextArea textArea = new JTextArea(textAreaText);
            textArea.setEditable(false);
            message.add(textArea);
        }
        if (footer != null) {
            message.add(footer);
        }
        return JOptionPane.showOptionDialog(ClientMain.getInstance().getFrame(), message.toArray(),
                ClientMain.TITLE, optionType, JOptionPane.QUESTION_MESSAGE, null, options, initialValue);
    }

    /**
     * @return a combo box of the statuses that a user can choose, showing
     * their display texts
     */
    public static JComboBox<ClientStatus> createStatusCombo() {
        JComboBox<ClientStatus> combo = new JComboBox<ClientStatus>();
        for (ClientStatus status : ClientStatus.values()) {
            if (status.isDisplayable()) {
                combo.addItem(status);
            }
        }
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focused) {
                return super.getListCellRendererComponent(list, ((ClientStatus) value).getDisplayText(),
                        index, selected, focused);
            }
        });
        return combo;
    }
}
