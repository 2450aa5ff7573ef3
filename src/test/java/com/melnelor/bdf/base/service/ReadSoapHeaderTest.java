/*
 * Feeds CXF SoapMessages carrying SAAJ envelopes to the ReadSoapHeader interceptor. The configured
 * user and password in an auth header pass, while a missing header, a wrong password or another
 * user's pair each raise a Fault.
 */
package com.melnelor.bdf.base.service;

import static org.junit.Assert.fail;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.MessageImpl;
import org.junit.Test;

public class ReadSoapHeaderTest {

	private static SoapMessage message(String user, String password) throws Exception {
		SOAPMessage saaj = MessageFactory.newInstance().createMessage();
		SOAPHeader header = saaj.getSOAPHeader();
		if (user == null) {
			// With no user the whole SOAP header is removed, which covers the case where the
			// interceptor finds no header.
			header.detachNode();
		} else {
			SOAPElement auth = header.addChildElement("auth", "a", "urn:bdf");
			auth.addChildElement("Username").addTextNode(user);
			auth.addChildElement("Password").addTextNode(password);
		}
		SoapMessage message = new SoapMessage(new MessageImpl());
		// The envelope is bound as the message's SOAPMessage content, where the interceptor looks
		// for it.
		message.setContent(SOAPMessage.class, saaj);
		return message;
	}

	private static void refused(String user, String password) throws Exception {
		try {
			new ReadSoapHeader().handleMessage(message(user, password));
			fail("refused credentials pass");
		} catch (Fault expected) {
		}
	}

	@Test
	public void configuredCredentialsPassAndOthersAreFaults() throws Exception {
		new ReadSoapHeader().handleMessage(message("svc", "pw"));
		refused(null, null);
		refused("svc", "wrong");
		refused("admin", "password");
	}
}
