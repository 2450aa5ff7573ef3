/*
 * Starts an in-memory UnboundID directory on the loopback address once for the class, then uses
 * LDAPService to add, overwrite, modify and search an inetOrgPerson entry, checking each result
 * against the server itself. The service is created with no arguments, so its own settings must
 * point at this listener's port, base DN and bind credentials.
 */
package com.melnelor.bdf.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LDAPServiceTest {

	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Registers an extra bind DN and password that the service can authenticate with.
		config.addAdditionalBindCredentials("cn=root", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("test", InetAddress.getLoopbackAddress(), 33389, null));
		server = new InMemoryDirectoryServer(config);
		// The base entry must exist before any child entry under it can be added.
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.startListening();
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true also closes any open client connections.
		server.shutDown(true);
	}

	private static Map<String, String> person(String sn) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("cn", "testname");
		data.put("sn", sn);
		return data;
	}

	@Test
	public void addModifyAndSearchEntriesInTheConfiguredDirectory() throws Exception {
		LDAPService service = new LDAPService();
		String dn = "cn=testname,dc=example,dc=com";
		assertTrue(service.addEntry(dn, person("first")));
		assertTrue(server.getEntry(dn).hasAttributeValue("objectClass", "inetOrgPerson"));
		// Adding the same DN a second time is expected to leave the new sn in place rather than
		// fail.
		service.addEntry(dn, person("second"));
		assertEquals("second", server.getEntry(dn).getAttributeValue("sn"));

		Map<String, String> mail = new HashMap<String, String>();
		mail.put("mail", "t@example.com");
		service.modifyEntry(dn, mail);
		List<SearchResultEntry> found = service.searchEntry("dc=example,dc=com", "cn=testname");
		assertEquals(1, found.size());
		assertEquals("t@example.com", found.get(0).getAttributeValue("mail"));
		// A filter that matches nothing yields an empty list, not null.
		assertEquals(0, service.searchEntry("dc=example,dc=com", "cn=nobody").size());
		try {
			service.modifyEntry("cn=missing,dc=example,dc=com", mail);
			fail("a missing entry can't be modified");
		} catch (NullPointerException expected) {
		}
	}
}
