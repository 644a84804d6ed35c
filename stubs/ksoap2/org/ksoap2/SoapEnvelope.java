/*
 * Stand-in for the ksoap2 library, which no registry here serves: only what RaltaRo calls.
 */
package org.ksoap2;

public class SoapEnvelope
{
	/** SOAP 1.1, the version the app's envelopes use. */
	public static final int VER10 = 100;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
