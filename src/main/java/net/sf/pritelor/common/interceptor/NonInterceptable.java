/*
 * Marker interface carrying the constant MARKER for implementing types.
 */
package net.sf.pritelor.common.interceptor;

public interface NonInterceptable {
	public static final String MARKER = "noninterceptable";
}
