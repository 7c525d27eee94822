/*
 * Parses an X.500 distinguished name string into its separate attribute values and keeps them in
 * final fields. The constructor turns the comma-separated name into one "key=value" line per
 * attribute and loads those lines with java.util.Properties. Each getter returns the value for one
 * key, or null when the name had no such key, and toString lists all of them, one per line.
 */
package net.sf.pritelor.common.ssl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.net.ssl.SSLException;

public class CertAttributes {
	private final String commonName;
	private final String orgUnit;
	private final String organization;
	private final String country;
	private final String email;
	private final String location;
	private final String state;

	public CertAttributes(String dn) throws SSLException {
		// Each comma becomes a line break, so "CN=host, O=Example" becomes the lines "CN=host" and
		// " O=Example". Properties skips the leading space, which gives CN=host and O=Example.
		String attrs = dn.replaceAll(",", "\n");
		Properties props = new Properties();
		try {
			props.load(new StringReader(attrs));
			commonName = props.getProperty("CN");
			orgUnit = props.getProperty("OU");
			organization = props.getProperty("O");
			country = props.getProperty("C");
			email = props.getProperty("E");
			location = props.getProperty("L");
			// If a key appears twice, the later line's value wins.
			state = props.getProperty("S");
		} catch (IOException e) {
			throw new SSLException("Couldn't parse the specified DN: " + dn, e);
		}
	}

	public String getCommonName() {
		return commonName;
	}

	public String getOrgUnit() {
		return orgUnit;
	}

	public String getOrganization() {
		return organization;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public String getLocation() {
		return location;
	}

	public String getState() {
		return state;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Common name: ");
		buf.append(commonName);
		buf.append(System.getProperty("line.separator"));
		buf.append("Organization: ");
		buf.append(organization);
		buf.append(System.getProperty("line.separator"));
		buf.append("Org. Unit: ");
		buf.append(orgUnit);
		buf.append(System.getProperty("line.separator"));
		buf.append("Email: ");
		buf.append(email);
		buf.append(System.getProperty("line.separator"));
		buf.append("Location: ");
		buf.append(location);
		buf.append(System.getProperty("line.separator"));
		buf.append("State: ");
		buf.append(state);
		buf.append(System.getProperty("line.separator"));
		buf.append("Country: ");
		buf.append(country);
		buf.append(System.getProperty("line.separator"));
		return buf.toString();
	}

}
