/*
 * Parses a device-list XML body into BroadworksDevice objects with a SAX handler. parse creates a
 * new handler for each call. startElement opens a pending device on each accessDevice element, and
 * endElement copies buffered child text into its fields and appends the device when accessDevice
 * closes. Text is collected across characters callbacks and cleared at every element boundary, so
 * only leaf element text is kept.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

//<?xml version="1.0" encoding="UTF-8"?>
//<deviceList attribute=""><accessDevice><deviceName>1414</deviceName><deviceLevel>Group</deviceLevel><deviceType>Device</deviceType><devicePublicIdentity>...</devicePublicIdentity><devicePrivateIdentity>...</devicePrivateIdentity><locationEnabled>false</locationEnabled><activationState value="Activated"/></accessDevice>
//</deviceList>


public class BroadworksDeviceListParser extends DefaultHandler
{
	public static List parse(String xmlBody)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// localName is filled only when the factory is namespace aware. The features stop external
		// entities from being loaded where the parser supports them.
		spf.setNamespaceAware(true);
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// parser does not support these features
		}
		List deviceList = null;

		try
		{
			SAXParser saxParser = spf.newSAXParser();
			BroadworksDeviceListParser parser = new BroadworksDeviceListParser();

			// A parse failure of any kind returns null rather than the devices read so far, and a
			// body without accessDevice elements returns an empty list.
			saxParser.parse(new ByteArrayInputStream(xmlBody.getBytes()), parser);
			deviceList = parser.deviceList;
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}

		return deviceList;
	}

	private final List deviceList = new ArrayList(3);
	private BroadworksDevice device;
	private final StringBuilder text = new StringBuilder(128);

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {

		if ("accessDevice".equalsIgnoreCase(localName)) {
			device = new BroadworksDevice();
		}

		text.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		if ("accessDevice".equalsIgnoreCase(localName)) {
			// Child elements outside an accessDevice are ignored because device is null there, and
			// activationState is never read.
			if (device != null) {
				deviceList.add(device);
				device = null;
			}
		}
		else
			if ("deviceName".equalsIgnoreCase(localName)) {
				if (device != null) {
					// Name, level and type keep their surrounding whitespace, while the identity
					// fields below are trimmed.
					device.name = text.toString();
				}
			}
			else
				if ("deviceLevel".equalsIgnoreCase(localName)) {
					if (device != null) {
						device.level = text.toString();
					}
				}
				else
					if ("deviceType".equalsIgnoreCase(localName)) {
						if (device != null) {
							device.type = text.toString();
							"true".equalsIgnoreCase(text.toString().trim());
						}
					}
					else
						if ("devicePublicIdentity".equalsIgnoreCase(localName)) {
							if (device != null) {
								device.publicIdentity = text.toString().trim();
							}
						}
						else
							if ("devicePrivateIdentity".equalsIgnoreCase(localName)) {
								if (device != null) {
									device.privateIdentity = text.toString().trim();
								}
							}
							else
								if ("locationEnabled".equalsIgnoreCase(localName)) {
									if (device != null) {
										// Anything but "true" after trimming, case ignored, gives
										// false, including an empty element.
										device.locationEnabled = "true".equalsIgnoreCase(text.toString().trim());
									}
								}

		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text across several calls, so each piece is appended.
		text.append(ch, start, length);
	}
}
