/*
 * Process-wide holder of one keystore and one SSL context. init must run first: it loads the
 * keystore from the given file, or an empty store when there is no file, and creates an
 * uninitialized "SSL" context. setupKeyManagers (keys taken from the keystore) or
 * setupTrustManager (a custom trust check) then initializes that context before getServerSocket or
 * getSSLContext is used. trustRootCertificate adds the root of a chain to the keystore and saves
 * the store back to the same file.
 */
package net.sf.pritelor.common.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.sf.pritelor.client.ssl.SSLTrustManager;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.exception.SSLException;

public class SSLManager {
	private static SSLManager instance = null;
	private KeyStore keyStore;
	private SSLContext sslContext;
	private File keyStoreFile;
	/**
	 * Stays null when init got no password, and trustRootCertificate then refuses to save.
	 */
	private char[] keystorePass;

	public void init(File keyStoreFile, String storeType, String keystorePass) throws SSLException {
		LoggerFactory.getAsyncLogger().info("Initializing secure sockets layer");
		this.keyStoreFile = keyStoreFile;
		if (keystorePass != null) {
			this.keystorePass = keystorePass.toCharArray();
		}

		try {
			keyStore = KeyStore.getInstance(storeType);
			loadKeystore();
			// The context is not usable until one of the setup methods calls init on it.
			sslContext = SSLContext.getInstance("SSL");
		} catch (Exception e) {
			LoggerFactory.getAsyncLogger().error("An error occured while doing SSL initialization", e);
			throw new SSLException(e);
		}
	}

	public static SSLManager getInstance() {
		synchronized (SSLManager.class) {
			if (instance == null) {
				instance = new SSLManager();
			}

			return instance;
		}
	}

	public void setupKeyManagers() throws SSLException {
		// key manager and key data
		LoggerFactory.getAsyncLogger().info("Setting up key manager");
		KeyManagerFactory kmf;
		try {
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The keystore password also serves as the password for recovering private keys.
			kmf.init(keyStore, keystorePass);
			sslContext.init(kmf.getKeyManagers(), null, null);
		} catch (Exception e) {
			LoggerFactory.getAsyncLogger().error(e);
			throw new SSLException(e);
		}
	}

	public SSLServerSocket getServerSocket(int port) throws IOException {
		return (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket(port);
	}

	public void setupTrustManager(String serverHostname, SSLConfiguration sslConfig) throws SSLException {
		LoggerFactory.getAsyncLogger().info("Setting up trust manager");
		try {
			// default trust manager
			TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmFactory.init(keyStore);
			// Keystore entries become the trusted certificates of the default manager. Its first
			// element is cast to X509TrustManager and wrapped by SSLTrustManager together with the
			// hostname and config.
			TrustManager[] defaultTMArray = tmFactory.getTrustManagers();

			// custom trust manager
			SSLTrustManager sslTM = new SSLTrustManager(((X509TrustManager) defaultTMArray[0]), serverHostname, sslConfig);
			sslContext.init(null, new TrustManager[] { sslTM }, null);

		} catch (Exception e) {
			throw new SSLException(e);
		}
	}

	public SSLContext getSSLContext() {
		return sslContext;
	}

	private void loadKeystore() throws SSLException {
		InputStream in = null;
		try {
			if (keyStoreFile != null && keyStoreFile.exists()) {
				LoggerFactory.getAsyncLogger().info("Loading the keystore file: " + keyStoreFile);
				in = new FileInputStream(keyStoreFile);
			} else {
				LoggerFactory.getAsyncLogger().error("Keystore file not specified or doesn't exist");
			}

			// With a null stream, KeyStore.load creates an empty keystore instead of failing, so a
			// missing file still gives a usable empty store.
			keyStore.load(in, keystorePass);

		} catch (Exception e) {
			LoggerFactory.getAsyncLogger().error("Could't load keystore file", e);
			throw new SSLException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	public void trustRootCertificate(X509Certificate[] certChain) throws SSLException {
		if (keystorePass == null) {
			throw new SSLException("Cannot trust the certificate since the keystore password is not specified");
		}
		OutputStream out = null;
		try {
			// The root is taken as the last certificate of the chain, for example index 2 of a
			// server, intermediate, root chain.
			X509Certificate rootCert = certChain[certChain.length - 1];
			CertAttributes certAttribs = new CertAttributes(rootCert.getSubjectDN().toString());
			LoggerFactory.getAsyncLogger().info("Storing trust root certificate from the issuer " + certAttribs.getCommonName());
			// The subject common name is used as the alias, so a root with the same name replaces
			// the earlier entry.
			keyStore.setCertificateEntry(certAttribs.getCommonName(), rootCert);

			out = new FileOutputStream(keyStoreFile);
			keyStore.store(out, keystorePass);
		} catch (Exception e) {
			LoggerFactory.getAsyncLogger().error(e);
			throw new SSLException(e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				// ignore
			}
		}

	}
}
