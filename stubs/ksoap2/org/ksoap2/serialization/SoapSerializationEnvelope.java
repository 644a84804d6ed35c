/*
 * Stand-in for the ksoap2 library, which no registry here serves: only what RaltaRo calls.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: bodyOut is written as the request's body, bodyIn is the reply's body
 * element. With dotNet the request's elements are in the body's namespace, as ASMX services expect.
 */
public class SoapSerializationEnvelope
{
	public boolean dotNet;
	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored and the envelope is always SOAP 1.1's; ksoap2 sets its namespaces
	 * from the version.
	 */
	public SoapSerializationEnvelope(int version)
	{
	}

	/** Writes the envelope of bodyOut, each property an element with its value as text. */
	public void write(OutputStream out) throws IOException
	{
		SoapObject body = (SoapObject)bodyOut;
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(out, "UTF-8");
		xs.startDocument("UTF-8", null);
		xs.setPrefix("soap", SoapEnvelope.ENV);
		xs.startTag(SoapEnvelope.ENV, "Envelope");
		xs.startTag(SoapEnvelope.ENV, "Body");
		String childNamespace = dotNet ? body.namespace : "";
		xs.setPrefix(dotNet ? "" : "n0", body.namespace);
		xs.startTag(body.namespace, body.name);
		for(int i = 0; i < body.getPropertyCount(); ++i)
		{
			Object value = body.getProperty(i);
			xs.startTag(childNamespace, body.getPropertyName(i));
			if(value != null)
				xs.text(value.toString());
			xs.endTag(childNamespace, body.getPropertyName(i));
		}
		xs.endTag(body.namespace, body.name);
		xs.endTag(SoapEnvelope.ENV, "Body");
		xs.endTag(SoapEnvelope.ENV, "Envelope");
		xs.endDocument();
	}

	/**
	 * Reads a reply and sets bodyIn to the first element inside Body. A SOAP fault comes out as
	 * an IOException with its faultstring.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		while(!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("Body")))
		{
			if(parser.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("no SOAP Body in the reply");
		}
		parser.nextTag();
		SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
		readChildren(parser, body);
		if(body.name.equals("Fault"))
			throw new IOException("SOAP fault: " + body.getProperty("faultstring"));
		bodyIn = body;
	}

	/**
	 * Adds the children of the element the parser stands on to pObject and returns its text;
	 * a child with elements of its own, or an empty one (such as an empty array), becomes a
	 * SoapObject, a leaf its text.
	 */
	private static String readChildren(XmlPullParser parser, SoapObject pObject) throws IOException, XmlPullParserException
	{
		StringBuilder text = new StringBuilder();
		while(parser.next() != XmlPullParser.END_TAG)
		{
			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
				String childText = readChildren(parser, child);
				// A leaf is kept as its String text, where ksoap2 wraps it in a SoapPrimitive.
				pObject.addProperty(child.name, child.getPropertyCount() > 0 || childText.isEmpty() ? child : childText);
			}
			else if(parser.getEventType() == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if(parser.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("the reply ends inside " + pObject.name);
		}
		return text.toString();
	}
}
