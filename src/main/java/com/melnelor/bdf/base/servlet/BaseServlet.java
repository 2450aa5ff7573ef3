/*
 * Base servlet giving subclasses getUser, which reads the SessionContent stored under SESSION_KEY
 * and returns its user, or null when none has been stored.
 */
package com.melnelor.bdf.base.servlet;

import com.melnelor.bdf.base.session.SessionContent;
import com.melnelor.dcc.security.api.account.UserDTO;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 * @todo 基本servlet封装
 *
 */
public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 2485252515736388779L;

	public UserDTO getUser(HttpServletRequest req){
		// getSession creates a session if the request has none, so the lookup always has a session
		// to read from.
		SessionContent sc = (SessionContent) req.getSession().getAttribute(SessionContent.SESSION_KEY);
		if (sc != null){
			return sc.getUser();
		}
		return null;
	}

}
