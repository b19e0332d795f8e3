/*
 * Turns a feature-event XML body into a list of forwarding events with a SAX handler. parse builds
 * a fresh handler for each call. The callbacks fill one pending event between the start and end of
 * each ForwardingEvent element, copying the text of its child elements into fields. Character data
 * is gathered in a buffer that both startElement and endElement clear, so only text directly
 * inside leaf elements reaches a field.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BroadworksAsFeatureParser extends DefaultHandler
{
	public static List parse(String xmlBody)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which every element check relies
		// on. The two features stop external entities from being loaded where the parser supports
		// them.
		spf.setNamespaceAware(true);
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// parser does not support these features
		}
		List eventList = null;

		try
		{
			SAXParser saxParser = spf.newSAXParser();
			BroadworksAsFeatureParser parser = new BroadworksAsFeatureParser();

			// The body is encoded with the platform default charset. Any Throwable, including one
			// from a null body, yields null rather than a partial list; a well-formed body with no
			// ForwardingEvent yields an empty list.
			saxParser.parse(new ByteArrayInputStream(xmlBody.getBytes()), parser);
			eventList = parser.eventList;
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}

		return eventList;
	}

	/*
		<?xml version="1.0" encoding="UTF-8"?>
		<ForwardingEvent xmlns="http://www.ecma-international.org/standards/ecma-323/csta/ed3">
		   <forwardingType>forwardBusy</forwardingType>
		   <forwardStatus>true</forwardStatus>
		   <forwardTo>...</forwardTo>
		   <ringCount/>
		</ForwardingEvent>
	*/

	private final List eventList = new ArrayList(3);
	private BroadworksForwardingEvent forwardEvent;
	private final StringBuilder text = new StringBuilder(128);

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {

		if ("ForwardingEvent".equalsIgnoreCase(localName)) {
			forwardEvent = new BroadworksForwardingEvent();
		}

		text.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		if ("ForwardingEvent".equalsIgnoreCase(localName)) {
			// Child elements outside a ForwardingEvent are ignored because forwardEvent is null
			// there.
			if (forwardEvent != null) {
				eventList.add(forwardEvent);
				forwardEvent = null;
			}
		}
		else
		if ("forwardingType".equalsIgnoreCase(localName)) {
			if (forwardEvent != null) {
				forwardEvent.forwardingType = text.toString();
			}
		}
		else
		if ("forwardTo".equalsIgnoreCase(localName)) {
				if (forwardEvent != null) {
					forwardEvent.forwardTo = text.toString();
					// An empty element such as <forwardTo xmlns="Empty"/> is stored as null;
					// whitespace-only text is not trimmed and stays.
					if ("".equals(forwardEvent.forwardTo)) {
						forwardEvent.forwardTo = null;
					}
				}
		}
		else
		if ("forwardStatus".equalsIgnoreCase(localName)) {
			if (forwardEvent != null) {
				// Any text other than "true", after trimming and ignoring case, gives false.
				forwardEvent.forwardStatus = "true".equalsIgnoreCase(text.toString().trim());
			}
		}
		else
		if ("ringCount".equalsIgnoreCase(localName)) {
			if (forwardEvent != null) {
				forwardEvent.ringCount = text.toString().trim();
			}
		}

		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}
}
