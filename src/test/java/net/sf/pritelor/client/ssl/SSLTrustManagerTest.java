/*
 * Checks SSLTrustManager's decisions on four self-signed certificates that keytool makes once per
 * class in a fresh temporary folder. Three of them go into trusted.jks, and stranger shares the
 * localhost name but has its own key pair and stays out. Each test builds a trust manager from a
 * store, the host name localhost and an SSLConfiguration whose private fields are set by
 * reflection. It then calls checkServerTrusted with a one-certificate chain. The prompt test
 * points SSLManager at a copy of the store and starts answering the trust dialog from a background
 * thread before the check that shows it.
 */
package net.sf.pritelor.client.ssl;

import static net.sf.pritelor.server.TestPeer.setField;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.UIManager;

import net.sf.pritelor.client.Ui;
import net.sf.pritelor.common.ssl.SSLConfiguration;
import net.sf.pritelor.common.ssl.SSLManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's trust decisions, on certificates made with keytool at test time.
 */
public class SSLTrustManagerTest {
    private static File folder;
    private static X509Certificate localhost, otherHost, expired, stranger;

    @BeforeClass
    public static void makeCertificates() throws Exception {
        folder = Files.createTempDirectory("pritelor-ssl").toFile();
        localhost = certificate(keystore(folder, "localhost", "CN=localhost"));
        otherHost = certificate(keystore(folder, "otherhost", "CN=otherhost"));
        // The start date 30 days back with 10 days of validity means the certificate lapsed 20
        // days before the test runs, while its name still matches the host.
        expired = certificate(keystore(folder, "expired", "CN=localhost", "-startdate", "-30d", "-validity", "10"));
        // Same subject as localhost but a new key pair, so no stored certificate can vouch for it.
        stranger = certificate(keystore(folder, "stranger", "CN=localhost"));
        KeyStore trusted = KeyStore.getInstance("JKS");
        // Loading with a null stream makes an empty store to fill in memory before it is written
        // out.
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", localhost);
        trusted.setCertificateEntry("otherhost", otherHost);
        trusted.setCertificateEntry("expired", expired);
        FileOutputStream out = new FileOutputStream(new File(folder, "trusted.jks"));
        trusted.store(out, "changeit".toCharArray());
        out.close();
    }

    /** Makes a keystore with a self-signed key pair for the given name, as the README says. */
    public static File keystore(File folder, String name, String dname, String... options) throws Exception {
        File file = new File(folder, name + ".jks");
        String[] command = { System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", name,
                "-keyalg", "RSA", "-dname", dname, "-keystore", file.getPath(), "-storepass", "changeit",
                "-keypass", "changeit", "-storetype", "JKS" };
        // The extra options are appended after the fixed keytool arguments; for expired they set
        // the start date and validity.
        String[] all = new String[command.length + options.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(options, 0, all, command.length, options.length);
        // inheritIO shows keytool's output in the test log, and any nonzero exit stops the class
        // setup instead of leaving a missing or partial keystore.
        if (new ProcessBuilder(all).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }

    private static X509Certificate certificate(File keystore) throws Exception {
        KeyStore store = load(keystore);
        // Each keystore made above holds a single alias, so its first alias is the generated
        // certificate.
        return (X509Certificate) store.getCertificate(store.aliases().nextElement());
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(file);
        store.load(in, "changeit".toCharArray());
        in.close();
        return store;
    }

    private static SSLTrustManager trustManager(File trustStore, String untrusted, boolean acceptInvalid) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The factory for the platform's default algorithm supplies the standard trust manager
        // over the given store, which SSLTrustManager wraps.
        factory.init(load(trustStore));
        SSLConfiguration sslConfig = new SSLConfiguration();
        // valueOf takes the lowercase option names that the tests pass and throws
        // IllegalArgumentException on any other.
        setField(sslConfig, "untrustedcert", SSLConfiguration.UntrustedCertOption.valueOf(untrusted));
        setField(sslConfig, "acceptInvalidCert", acceptInvalid);
        // The host is always localhost, so otherhost's certificate has the wrong name while the
        // other three match it.
        return new SSLTrustManager((X509TrustManager) factory.getTrustManagers()[0], "localhost", sslConfig);
    }

    private static void assertRefused(SSLTrustManager trustManager, X509Certificate certificate) {
        try {
            trustManager.checkServerTrusted(new X509Certificate[] { certificate }, "RSA");
            // Reaching this line means the chain was accepted, which fails the test and names the
            // certificate's subject.
            fail("trusted " + certificate.getSubjectX500Principal());
        } catch (CertificateException expected) {
            // refused
        }
    }

    private static void check(SSLTrustManager trustManager, X509Certificate certificate) throws Exception {
        trustManager.checkServerTrusted(new X509Certificate[] { certificate }, "RSA");
    }

    @Test
    public void trustedCertificateOfTheServersHostIsTrusted() throws Exception {
        check(trustManager(new File(folder, "trusted.jks"), "fail", false), localhost);
    }

    @Test
    public void certificateForAnotherHostOrExpiredPassesOnlyWithAcceptInvalidCert() throws Exception {
        SSLTrustManager strict = trustManager(new File(folder, "trusted.jks"), "fail", false);
        assertRefused(strict, otherHost);
        assertRefused(strict, expired);
        // Both settings change here: the untrusted-chain option is ignore as well as
        // acceptInvalidCert being true.
        SSLTrustManager lenient = trustManager(new File(folder, "trusted.jks"), "ignore", true);
        check(lenient, otherHost);
        check(lenient, expired);
    }

    @Test
    public void untrustedChainIsAcceptedByIgnoreAndRefusedByFail() throws Exception {
        check(trustManager(new File(folder, "trusted.jks"), "ignore", false), stranger);
        assertRefused(trustManager(new File(folder, "trusted.jks"), "fail", false), stranger);
    }

    @Test
    public void promptAsksAndStoresTheRootTheUserTrusts() throws Exception {
        File trustStore = new File(folder, "prompt.jks");
        // The copy keeps trusted.jks unchanged for the other tests; Files.copy throws if
        // prompt.jks already exists.
        Files.copy(new File(folder, "trusted.jks").toPath(), trustStore.toPath());
        SSLManager.getInstance().init(trustStore, "JKS", "changeit");

        // The answering thread starts first because it polls for up to 10 s for the dialog that
        // the check below opens, and the button text comes from the look and feel's option-pane
        // strings.
        answer(UIManager.getString("OptionPane.noButtonText"));
        assertRefused(trustManager(trustStore, "prompt", false), stranger);

        answer(UIManager.getString("OptionPane.yesButtonText"));
        check(trustManager(trustStore, "prompt", false), stranger);
        // Reads the file back from disk, so this shows that the accepted root was written to the
        // copy and not just kept in memory.
        assertNotNull(load(trustStore).getCertificateAlias(stranger));
        // trusted from then on, without asking
        check(trustManager(trustStore, "fail", false), stranger);
    }

    /** Clicks the button of the given text in the next dialog that shows, while the test waits in it. */
    private static void answer(final String button) {
        // A separate thread is needed because the test thread is inside checkServerTrusted while
        // the dialog is showing.
        new Thread(() -> {
            try {
                // Ui.answer finds the showing dialog, clicks the button with that text and waits
                // for the dialog to close; exceptions are dropped here, and the test's own
                // assertions decide the result.
                Ui.answer(button, null);
            } catch (Exception e) {
                // the test fails on its own
            }
        }).start();
    }
}
