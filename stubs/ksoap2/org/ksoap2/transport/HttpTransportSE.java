/*
 * Stand-in for the ksoap2 library, which no registry here serves: only what RaltaRo calls.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts an envelope to a SOAP service over HTTP and reads its reply into the same envelope.
 */
public class HttpTransportSE
{
	private final String url;

	public HttpTransportSE(String url)
	{
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			envelope.write(out);
			out.close();

			// Other error statuses throw a plain IOException here, where ksoap2 throws its
			// HttpResponseException, which carries the status code.
			int code = conn.getResponseCode();
			boolean isXml = String.valueOf(conn.getContentType()).contains("xml");
			// ASMX sends a fault with status 500; any other failure is plain HTTP.
			if(code >= 400 && !(code == 500 && isXml))
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			try
			{
				envelope.parse(in);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}
	}
}
