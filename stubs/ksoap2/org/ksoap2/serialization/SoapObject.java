/*
 * Stand-in for the ksoap2 library, which no registry here serves: only what RaltaRo calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named child properties, in order. A property is a nested SoapObject or a
 * leaf value (the text of a reply's leaf element; any object for a request).
 */
public class SoapObject
{
	public final String namespace;
	public final String name;
	private final List<String> m_Names = new ArrayList<String>();
	private final List<Object> m_Values = new ArrayList<Object>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value)
	{
		m_Names.add(name);
		m_Values.add(value);
		return this;
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String name)
	{
		int i = m_Names.indexOf(name);
		// A missing name gives null here, where ksoap2 throws.
		return i < 0 ? null : m_Values.get(i);
	}

	public Object getProperty(int index)
	{
		return m_Values.get(index);
	}

	public String getPropertyName(int index)
	{
		return m_Names.get(index);
	}

	public int getPropertyCount()
	{
		return m_Values.size();
	}

	/** An empty element's text is empty, as the app reads an empty leaf such as comment. */
	@Override
	public String toString()
	{
		// An empty element gives "" here, where ksoap2 prints its name followed by braces.
		return m_Values.isEmpty() ? "" : name + m_Values;
	}
}
