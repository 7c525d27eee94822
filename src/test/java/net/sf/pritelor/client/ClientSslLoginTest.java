/*
 * Checks that the client logs in over SSL to a server in ssl mode, and over both SSL and plain TCP
 * to one in dual mode. setUp makes a server keystore for CN=localhost, copies its certificate into
 * a new client trust store, starts the client once and points the client's ssl settings at that
 * trust store with untrusted certificates set to fail. Each test starts its own server on port
 * 5226 from the shipped settings with mode and keystore replaced, and stops it in finally. Client
 * settings are read and changed through TestPeer.field and setField.
 */
package net.sf.pritelor.client;

import static net.sf.pritelor.server.TestPeer.setField;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.SSLSocket;

import net.sf.pritelor.client.ssl.SSLTrustManagerTest;
import net.sf.pritelor.client.ui.BuddiesPanel;
import net.sf.pritelor.client.ui.ClientMain;
import net.sf.pritelor.common.ConfigFactory;
import net.sf.pritelor.common.Configuration.Mode;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.server.ServerProcess;
import net.sf.pritelor.server.TestPeer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logins from the client to a server in ssl mode and to one in dual mode, with a server key pair
 * made by keytool at test time and a client trust store that holds its certificate.
 */
public class ClientSslLoginTest {
    /**
     * Absolute path of the generated server keystore, put into each server's settings.
     */
    private static String serverKeystore;
    /**
     * The client's configuration, kept as Object because it is only reached through the field
     * helpers.
     */
    private static Object clientConf;

    @BeforeClass
    public static void setUp() throws Exception {
        File folder = Files.createTempDirectory("pritelor-ssl").toFile();
        // The subject CN=localhost is the common name the client's trust manager compares with the
        // server host when invalid certificates are not accepted.
        File keystore = SSLTrustManagerTest.keystore(folder, "server", "CN=localhost");
        serverKeystore = keystore.getAbsolutePath();
        KeyStore server = KeyStore.getInstance("JKS"), trust = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            server.load(in, "changeit".toCharArray());
        }
        // Loading with no stream makes an empty keystore, which then holds only the server's
        // certificate under the same alias.
        trust.load(null, null);
        trust.setCertificateEntry("server", server.getCertificate("server"));
        File trustStore = new File(folder, "client.jks");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, "changeit".toCharArray());
        }

        ClientMain.main(new String[0]);
        // Read after main so that it is the configuration the running client uses.
        clientConf = ConfigFactory.getInstance().getConfiguration();
        Object ssl = TestPeer.field(clientConf, "sslConfig");
        setField(ssl, "keystore", trustStore.getPath());
        // only the trust store may make the server trusted
        setField(ssl, "untrustedcert", SSLConfiguration.UntrustedCertOption.fail);
    }

    private static void assertLoginOver(Mode mode) throws Exception {
        // The client's mode picks the connection for the next login: ssl gives an SSLSocket,
        // normal a plain socket, as the assertion below checks.
        setField(clientConf, "mode", mode);
        String me = TestPeer.newName("ssl");
        assertEquals("Sign up accepted: you can log in now", Ui.signup(me));
        Ui.login(me, "secret");
        Ui.until(BuddiesPanel.getInstance()::isShowing);
        assertEquals(mode == Mode.ssl, ClientInfoStore.getPeerSocketWrapper().getSocket() instanceof SSLSocket);
        // logged off before the server stops, so that no "Server shut down" dialog is left for the next login
        Ui.click(BuddiesPanel.getInstance(), "Log off");
        Ui.until(() -> Ui.button(Ui.frame(), "Log in").isShowing());
    }

    private static ServerProcess server(String mode) throws Exception {
        // Copies the shipped settings with each given text pair replaced: the normal mode by the
        // wanted one and the shipped keystore path by the generated keystore.
        return new ServerProcess(ServerProcess.copyOfSettings("<mode>normal</mode>", "<mode>" + mode + "</mode>",
                "conf/server/server.jks", serverKeystore), 5226);
    }

    @Test
    public void sslServerTakesALoginOverSsl() throws Exception {
        ServerProcess server = server("ssl");
        try {
            assertLoginOver(Mode.ssl);
            // with no trust store set, the certificate goes by untrustedcert
            Object ssl = TestPeer.field(clientConf, "sslConfig");
            String trustStore = TestPeer.field(ssl, "keystore");
            // Without a trust store the check refuses the server, and ignore lets the login go on
            // with a logged warning.
            setField(ssl, "keystore", null);
            setField(ssl, "untrustedcert", SSLConfiguration.UntrustedCertOption.ignore);
            try {
                assertLoginOver(Mode.ssl);
            } finally {
                // Both settings are restored so that later logins again depend on the trust store
                // alone.
                setField(ssl, "keystore", trustStore);
                setField(ssl, "untrustedcert", SSLConfiguration.UntrustedCertOption.fail);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void dualServerTakesLoginsOverSslAndPlainTcp() throws Exception {
        ServerProcess server = server("dual");
        try {
            // A dual server takes both kinds of login, one after the other, on the same port.
            assertLoginOver(Mode.ssl);
            assertLoginOver(Mode.normal);
        } finally {
            server.stop();
        }
    }
}
