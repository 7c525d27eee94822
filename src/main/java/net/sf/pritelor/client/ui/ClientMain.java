/*
 * Starts the client. It configures logging and loads the client configuration, then builds one
 * frame whose card layout holds a login card and the buddies card. Log in and Sign up each build
 * credentials of the configured class, open a new plain or SSL connection with a reader worker
 * already running on it, and wait for the server's answer through SyncTransactionManager. A
 * successful login stores the connection and status in ClientInfoStore, switches to the buddies
 * card and asks for the buddy list and offline messages, while sign-up always cleans its
 * connection after the answer. Errors on either path are shown in dialogs.
 */
package net.sf.pritelor.client.ui;

import java.awt.CardLayout;
import java.awt.GridLayout;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.pritelor.client.ClientInfoStore;
import net.sf.pritelor.client.config.ClientConfiguration;
import net.sf.pritelor.client.util.ClientsideSocketReader;
import net.sf.pritelor.client.util.SyncTransactionManager;
import net.sf.pritelor.common.ClientStatus;
import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.Configuration;
import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.credentials.Credentials;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.AuthenticationAction;
import net.sf.pritelor.common.packet.GetBuddiesAction;
import net.sf.pritelor.common.packet.OfflineMsgsQuery;
import net.sf.pritelor.common.packet.SignupAction;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.common.ssl.SSLManager;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;

import org.apache.log4j.PropertyConfigurator;

/**
 * The client program: a frame that shows the login panel, and the buddies
 * panel once the user has logged in.
 */
public class ClientMain {

    public static final String TITLE = "Pritelor";

    private static final String LOGIN_CARD = "login";
    private static final String BUDDIES_CARD = "buddies";
    /**
     * Shown when the synchronous request gives back a null response.
     */
    private static final String NO_ANSWER = "No answer from the server";

    /** FORWARD shows the buddies panel, BACKWARD the login panel */
    public enum FlipDirection {
        FORWARD, BACKWARD
    }

    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static ClientMain instance;

    private final JFrame frame = new JFrame(TITLE);
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cards = new JPanel(cardLayout);

    private final JTextField usernameField = new JTextField(15);
    private final JPasswordField passwordField = new JPasswordField(15);
    private final JComboBox<ClientStatus> statusCombo = UIHelper.createStatusCombo();

    private ClientMain() {
        JPanel loginPanel = new JPanel(new GridLayout(0, 2, 5, 5));
        loginPanel.add(new JLabel("Username"));
        loginPanel.add(usernameField);
        loginPanel.add(new JLabel("Password"));
        loginPanel.add(passwordField);
        loginPanel.add(new JLabel("Status"));
        loginPanel.add(statusCombo);
        JButton loginButton = new JButton("Log in");
        loginButton.addActionListener(e -> login());
        loginPanel.add(loginButton);
        JButton signupButton = new JButton("Sign up");
        signupButton.addActionListener(e -> signup());
        loginPanel.add(signupButton);

        // keeps the login fields at their preferred size
        JPanel loginCard = new JPanel();
        loginCard.add(loginPanel);
        cards.add(loginCard, LOGIN_CARD);
        cards.add(BuddiesPanel.getInstance(), BUDDIES_CARD);

        frame.setContentPane(cards);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
    }

    public static void main(String[] args) {
        // setup logging
        PropertyConfigurator.configure("conf/client/client-logging.properties");

        try {
            // Must succeed before anything calls getConfiguration, which createCredentials and
            // connect both rely on; on failure the error is logged and the frame is never shown.
            ConfigFactory.getInstance().init("net/sf/pritelor/client/config/tag-mapping.properties",
                    "conf/client/config.xml", ClientConfiguration.class);
        } catch (Exception e) {
            LoggerFactory.getSimpleLogger().error("An error occured while starting the client", e);
            return;
        }
        // The frame is created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> getInstance().getFrame().setVisible(true));
    }

    public static ClientMain getInstance() {
        // The class lock ensures that two threads cannot each build a frame.
        synchronized (ClientMain.class) {
            if (instance == null) {
                instance = new ClientMain();
            }
            return instance;
        }
    }

    /**
     * @return the main frame, the parent of the client's dialogs
     */
    public JFrame getFrame() {
        return frame;
    }

    public void flipPanel(FlipDirection direction) {
        // Queued on the event dispatch thread, so a caller on any thread can switch cards.
        SwingUtilities.invokeLater(() ->
                cardLayout.show(cards, direction == FlipDirection.FORWARD ? BUDDIES_CARD : LOGIN_CARD));
    }

    private void login() {
        // Called from the button on the event dispatch thread, so connecting and waiting for the
        // response block the window until they finish.
        try {
            Credentials credentials = createCredentials();
            ClientStatus status = (ClientStatus) statusCombo.getSelectedItem();
            PeerSocketWrapper wrapper = connect();

            AuthenticationAction request = new AuthenticationAction();
            request.setCredentials(credentials);
            request.setStatus(status);
            // A response of any other type throws ClassCastException, which is caught below and
            // shown as an error.
            AuthenticationAction response = (AuthenticationAction) new SyncTransactionManager()
                    .sendRequestAndGetResponse(request, wrapper);

            // A null response and a refusal both end up in the else branch: the connection is
            // cleaned and the reason is shown.
            if (response != null && response.isAuth()) {
                // The username, status and connection are stored before the buddies card appears,
                // because the buddies panel reads the status from ClientInfoStore when it is
                // shown.
                wrapper.setUsername(credentials.getUsername());
                wrapper.setStatus(status);
                ClientInfoStore.setPeerSocketWrapper(wrapper);
                ClientInfoStore.setStatus(status);
                flipPanel(FlipDirection.FORWARD);
                // The buddy list and offline messages are requested only after a successful login,
                // and their answers are not awaited here.
                wrapper.dispatchPacket(new GetBuddiesAction());
                wrapper.dispatchPacket(new OfflineMsgsQuery());
            } else {
                wrapper.clean();
                UIHelper.showMessageDialog(response == null ? NO_ANSWER : response.getReason(),
                        "Log in", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            // Any failure, from credential validation to the SSL handshake, ends here and shows
            // only the exception's message.
            UIHelper.showMessageDialog(e.getMessage(), "Log in", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void signup() {
        try {
            Credentials credentials = createCredentials();
            PeerSocketWrapper wrapper = connect();

            SignupAction request = new SignupAction();
            request.setCredentials(credentials);
            SignupAction response = (SignupAction) new SyncTransactionManager()
                    .sendRequestAndGetResponse(request, wrapper);
            // The connection is cleaned right after the answer, whatever that answer says, because
            // sign-up does not log the user in.
            wrapper.clean();

            if (response != null && response.isAccepted()) {
                UIHelper.showMessageDialog("Sign up accepted: you can log in now",
                        "Sign up", JOptionPane.INFORMATION_MESSAGE);
            } else {
                UIHelper.showMessageDialog(response == null ? NO_ANSWER : response.getReason(),
                        "Sign up", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            UIHelper.showMessageDialog(e.getMessage(), "Sign up", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @return validated credentials of the configured class, from the
     * username and password fields
     */
    private Credentials createCredentials() throws Exception {
        ClientConfiguration conf = (ClientConfiguration) ConfigFactory.getInstance().getConfiguration();
        // Loads the configured class on every call and creates it with its no-argument
        // constructor.
        Credentials credentials = (Credentials) Class.forName(conf.getCredentialsClass()).newInstance();
        credentials.setUsername(usernameField.getText());
        credentials.setPassword(new String(passwordField.getPassword()));
        // Throws for bad input; login and signup call this before connect, so invalid credentials
        // are reported before any connection is opened.
        credentials.validate();
        return credentials;
    }

    /**
     * Opens a connection to the server, plain or SSL as configured, and
     * starts reading it on a worker.
     */
    private PeerSocketWrapper connect() throws Exception {
        ClientConfiguration conf = (ClientConfiguration) ConfigFactory.getInstance().getConfiguration();
        Socket socket;
        // Any mode other than ssl opens a plain socket to serverPort, while ssl mode uses the port
        // from the SSL settings instead.
        if (conf.getMode() == Configuration.Mode.ssl) {
            SSLConfiguration sslConfig = conf.getSSLConfig();
            SSLManager sslManager = SSLManager.getInstance();
            // The SSL manager is initialised and the trust manager is installed for the configured
            // host on every connection attempt, before the socket factory is taken from the
            // context.
            sslManager.init(sslConfig.getKeystore(), sslConfig.getStoreType(), sslConfig.getKeystorePass());
            sslManager.setupTrustManager(conf.getServerHost(), sslConfig);
            SSLSocket sslSocket = (SSLSocket) sslManager.getSSLContext().getSocketFactory()
                    .createSocket(conf.getServerHost(), sslConfig.getSSLPort());
            // a refused certificate fails here, before anything is sent
            sslSocket.startHandshake();
            socket = sslSocket;
        } else {
            socket = new Socket(conf.getServerHost(), conf.getServerPort());
        }

        PeerSocketWrapper wrapper = new PeerSocketWrapper(socket);
        // A worker starts reading the socket before the wrapper is returned, so reading is already
        // under way when login or signup sends its request.
        Worker worker = WorkerFactory.getInstance().getWorker();
        worker.assignWork(new ClientsideSocketReader(wrapper));
        worker.doWork();
        return wrapper;
    }
}
