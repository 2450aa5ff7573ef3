/*
 * Stand-in for the DCC security (sign-in) service's realm DTO, whose API is not available here.
 * bdf-base only holds lists of it, so it has no members.
 */
package com.melnelor.dcc.security.api.authorization;

import java.io.Serializable;

public class RealmDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
