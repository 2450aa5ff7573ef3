/*
 * Wraps LDAP directory access for the application: each public operation opens its own bound
 * connection through openConnection, does one lookup, add, modify or search, and closes that
 * connection in finally, so no connection is shared between calls. Connection settings come either
 * from global properties or from the four-argument constructor. addEntry falls back to modifyEntry
 * when the target DN already exists.
 */
package com.melnelor.bdf.base.service;

import com.melnelor.bdf.util.properties.GlobalProperties;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 
 * @todo LDAP服务的操作类
 *
 */
@Component("ldapService")
@Lazy
public class LDAPService {
	private String host = "192.168.1.114";
	private int port = 389;
	private String ldapDN = "cn=root";
	private String ldapDNPwd = "<ldap-password>";
	
	/**
	 * Every field is overwritten here from global properties, replacing the field initializers; a
	 * non-numeric ldap.port makes parseInt throw NumberFormatException and construction fails.
	 */
	public LDAPService() {
		host = GlobalProperties.getProperty("ldap.host");
		port = Integer.parseInt(GlobalProperties.getProperty("ldap.port"));
		ldapDN = GlobalProperties.getProperty("ldap.LoginDN");
		ldapDNPwd = GlobalProperties.getProperty("ldap.LoginPWD");
	}
	
	public LDAPService(String host, int port,String ldapDN, String ldapDNPwd) {
		super();
		this.host = host;
		this.port = port;
		this.ldapDN = ldapDN;
		this.ldapDNPwd = ldapDNPwd;
	}
	
	/**
	 * 得到链接
	 * @return
	 * @throws LDAPException
	 */
	public LDAPConnection openConnection() throws LDAPException {
		// Connects and binds with the stored DN and password in one step; the caller owns the
		// returned connection and must close it, for example through close.
		return new LDAPConnection(host, port, ldapDN, ldapDNPwd);
	}
	/**
	 * 更改之后
	 * @param dn :例如 "dc=example,dc=com"
	 * @param data : new HashMap<String, String>(); data.put("cn", "value");
	 * @return
	 * @throws Exception
	 */
	public boolean modifyEntry(String dn, Map<String, String> data) throws Exception{
		LDAPConnection connection = null;
		try {
			connection = openConnection();
			SearchResultEntry entry = connection.getEntry(dn);
			if(entry == null){
				// getEntry returns null when the DN does not exist, so an update of a missing
				// entry is reported as a NullPointerException carrying the DN.
				throw new NullPointerException("["+dn+"]不存在");
			}
			ArrayList<Modification> md = new ArrayList<Modification>();
			for (String key : data.keySet()) {
				// REPLACE sets each attribute named by a key to the single given value, discarding
				// its existing values; attributes not in the map are left as they are.
				md.add(new Modification(ModificationType.REPLACE, key, data.get(key)));
			}
			connection.modify(dn, md);
			
		} catch (Exception e) {
			throw e;
		} finally{
			if(connection != null){
				connection.close();
			}
		}
		return true;
	}
	/**
	 * 增加数据
	 * @param dn : 例如 "ou=people,dc=example,dc=com"
	 * @param data : new HashMap<String, String>(); data.put("cn", "value");
	 * @return
	 * @throws Exception
	 */
	public boolean addEntry(String dn, Map<String, String> data) throws Exception {
		LDAPConnection connection = null;
		try {
			connection = openConnection();
			SearchResultEntry entry = connection.getEntry(dn);
			if(entry == null){
				ArrayList<Attribute> md = new ArrayList<Attribute>();
				for (String key : data.keySet()) {
					md.add(new Attribute(key, data.get(key)));
				}
				// objectclass is always added on top of the map's attributes, so new entries are
				// created as inetOrgPerson.
				md.add(new Attribute("objectclass", "inetOrgPerson"));
				connection.add(dn, md);
			} else {
				// modifyEntry opens and closes its own second connection while this one is still
				// open; the one here is closed afterwards in finally.
				modifyEntry(dn, data);
			}
		}catch (Exception e) {
			throw e;
		} finally{
			if(connection != null){
				connection.close();
			}
		}
		return true;
	}
	
	/**
	 * 查找
	 * @param dn 例如 "ou=people,dc=example,dc=com"
	 * @param filter 例如 cn=testname
	 * @return
	 * @throws Exception
	 */
	public List<SearchResultEntry> searchEntry(String dn, String filter) throws Exception{
		LDAPConnection connection = null;
		List<SearchResultEntry> list = null;
		try {
			connection = openConnection();
			// The filter is wrapped in parentheses, so callers pass it without them, e.g.
			// cn=testname becomes (cn=testname); SUB scope searches the base DN and everything
			// below it.
			SearchRequest searchRequest = new SearchRequest(dn, SearchScope.SUB,
	                "(" + filter + ")");
	        SearchResult searchResult = connection.search(searchRequest);
	        list = searchResult.getSearchEntries();
		} catch (Exception e) {
			throw e;
		} finally{
			if(connection != null){
				connection.close();
			}
		}
		return list;
	}
	
	/**
	 * 用完记得关闭
	 * @param conn
	 */
	public void close(LDAPConnection conn){
		if (conn!=null)
			conn.close();
	}
}
