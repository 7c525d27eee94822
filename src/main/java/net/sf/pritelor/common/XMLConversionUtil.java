package net.sf.pritelor.common;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.Map;

import net.sf.pritelor.common.interceptor.NonInterceptable;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.packet.Packet;
import net.sf.pritelor.exception.CatchupException;

/**
 * A utility for converting XML to <code>Packet</code>
 * and back.
 */
public class XMLConversionUtil {
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
	
	public static final String ROOT_TAG_OPEN_PATTERN = "<%s>";
	public static final String ROOT_TAG_CLOSE_PATTERN = "</%s>";

	private XMLConversionUtil() {
	}
	
	/*
	 * Converts given packet into XML stream and returns the stream.
	 */
	public static String convertToXML(Packet tx) throws CatchupException {
		if (tx == null) {
			throw new CatchupException("AsyncTxPacket cannot be null");
		}
		// A plain XStream without type limits, since this method only writes.
		XStream xstream = new XStream();
		xstream.alias(tx.getClass().getName(), tx.getClass());
		// The marker precedes the XML header so the receiver can detect it with startsWith() and
		// strip it before parsing.
		return tx instanceof NonInterceptable ? NonInterceptable.MARKER + XML_HEADER + "\n" + xstream.toXML(tx) : XML_HEADER + "\n" + xstream.toXML(tx);
	}
	
	/*
	 * Converts given string into packet.
	 */
	public static Packet convertToPacket(String xml) throws CatchupException {
		if (xml == null) {
			throw new CatchupException("XML cannot be null");
		}
		String processedXML = xml;
		if (xml.startsWith(NonInterceptable.MARKER)) {
			processedXML = xml.substring(NonInterceptable.MARKER.length());
		}
		try {
			XStream xstream = createReader();
			Object obj = xstream.fromXML(processedXML);
			if (!(obj instanceof Packet)) {
				throw new CatchupException("Invalid XML passed");
			}
			return (Packet) obj;
		} catch(Exception e) {
			LoggerFactory.getAsyncLogger().error("Error for --->\n" + xml);
			LoggerFactory.getAsyncLogger().error(e);
			throw new CatchupException(e);
		}
	}
	
	public static Object convertToObject(String xml, Map<String, Class<?>> aliases) throws CatchupException {
		if (xml == null) {
			throw new CatchupException("XML cannot be null");
		}
		try {
			XStream xstream = createReader();
			setAliases(xstream, aliases);
			// The alias classes are allowed on top of the createReader() defaults; a null aliases
			// map throws here and is wrapped.
			xstream.allowTypes(aliases.values().toArray(new Class[0]));
			return xstream.fromXML(xml);
		} catch(Exception e) {
			throw new CatchupException(e);
		}
	}

	/**
	 * Creates an XStream reader limited to the standard value types
	 * and the types of the messaging system.
	 */
	private static XStream createReader() {
		XStream xstream = new XStream(new DomDriver());
		// Restricts deserialization to allowed types. The wildcard then also permits every class
		// under net.sf.pritelor and its subpackages.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "net.sf.pritelor.**" });
		return xstream;
	}

	/**
	 * Sets aliases in XStream
	 * 
	 * @param xstream
	 *            The xstream object
	 * @param aliases
	 *            The name value mapping of aliases
	 */
	private static void setAliases(XStream xstream, Map<String, Class<?>> aliases) {
		for (String alias : aliases.keySet()) {
			Class<?> aliasClass = aliases.get(alias);
			xstream.alias(alias, aliasClass);
		}
	}
}
