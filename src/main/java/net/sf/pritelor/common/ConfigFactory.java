package net.sf.pritelor.common;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import net.sf.pritelor.exception.CatchupException;

import org.apache.log4j.Logger;

/**
 * This is a singleton class that initializes configuration
 * and hands over the configuration to client factories on demand.
 */
public class ConfigFactory {
	private static final transient Logger LOG = Logger.getLogger(ConfigFactory.class);
	/**
	 * Created eagerly when the class loads, so getInstance() never returns null, but
	 * getConfiguration() returns null until init() succeeds.
	 */
	private static ConfigFactory instance = new ConfigFactory();
	private static boolean initialized;
	
	private Configuration configuration;
	
	/**
	 * This is a singleton. Use <code>getInstance()</code> 
	 * method to get instance of this class.
	 */
	private ConfigFactory() {
	}

	/**
	 * Initializes the configuration factory with a mapping alias file and
	 * the actual configuration XML file whose values should conform with the
	 * <code>configClass</code> and it's composition.
	 * @param tagMapPath
	 * @param configFile
	 * @param configClass
	 * @throws CatchupException
	 * @throws FileNotFoundException
	 */
	public void init(String tagMapPath, String configFile, Class<? extends Configuration> configClass) throws CatchupException,
			FileNotFoundException {
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("configuration", configClass);
		xstream.alias("interceptor", String.class);
		Properties props = new Properties();
		try {
			// The tag map is looked up on the system class loader's classpath, not the file
			// system. A read error is only logged, and no field aliases are then set.
			props.load(ClassLoader.getSystemClassLoader().getResourceAsStream(tagMapPath));
		} catch (IOException e1) {
			LOG.error(e1);
		}
		Iterator iter = props.keySet().iterator();
		String tagName;
		String variableName;
		// Each entry maps an XML tag name (the key) to the configClass field it fills (the value).
		while (iter.hasNext()) {
			tagName = iter.next().toString();
			variableName = props.getProperty(tagName);
			// alias configuration components as per values in the tag map
			xstream.aliasField(tagName, configClass, variableName);
		}
		InputStream inStream = null;
		try {
			inStream = new FileInputStream(configFile);
			Object confObj = xstream.fromXML(inStream);
			// Any other root type is rejected, and configuration and initialized keep their
			// earlier values.
			if (!(confObj instanceof Configuration)) {
				throw new CatchupException("Invalid configuration file " + configFile);
			}
			configuration = (Configuration) confObj;
			initialized = true;
		} finally {
			// inStream stays null when the FileInputStream constructor threw, so there is nothing
			// to close.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					
				}
			}
		}
	}

	public static ConfigFactory getInstance() {
		return instance;
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}
}
