/*
 * Static helpers for SHA hashing of strings, Base64 conversion of byte arrays through XStream's
 * encoder, and access to the public half of a class-wide key pair.
 */
package net.sf.pritelor.common.crypto;

import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;

import net.sf.pritelor.common.logging.LoggerFactory;

public class CryptoHelper {
	private static KeyPair keyPair = null;
	private CryptoHelper() {
	}

	/**
	 * Any exception, including one from a null input, goes to the asynchronous logger and the
	 * method returns null instead of throwing.
	 */
	public static byte[] digest(String input) {
		byte[] digestBytes = null;
		try {
			// The standard JCA name "SHA" selects SHA-1, so a successful call returns 20 bytes.
			MessageDigest md = MessageDigest.getInstance("SHA");
			// getBytes uses the platform default charset, so the digest of a non-ASCII string
			// depends on that default.
			digestBytes = md.digest(input.getBytes());
		} catch (Exception e) {
			LoggerFactory.getAsyncLogger().error(
					"An error occured while creating the digest", e);
		}
		return digestBytes;
	}
	
	public static String getEncoded(byte[] bytes){
		return (new Base64Encoder().encode(bytes));
	}
	public static byte[] getDecoded(String encoded){
		return (new Base64Encoder().decode(encoded));
	}
	
	public static PublicKey getPublicKey(){
		return keyPair.getPublic();
	}

}
