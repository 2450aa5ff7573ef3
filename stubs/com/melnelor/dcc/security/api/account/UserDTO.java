/*
 * Stand-in for the DCC security (sign-in) service's user DTO, whose API is not available here.
 * It holds only what bdf-base calls: the user name.
 */
package com.melnelor.dcc.security.api.account;

import java.io.Serializable;

public class UserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
