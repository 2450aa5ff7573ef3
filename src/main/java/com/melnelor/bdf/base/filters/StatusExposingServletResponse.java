/*
 * Response wrapper that records errors and redirects instead of sending them, so a filter can
 * inspect the outcome after the chain. setStatus is both recorded and passed through to the
 * wrapped response.
 */
package com.melnelor.bdf.base.filters;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class StatusExposingServletResponse extends HttpServletResponseWrapper {
	private int httpStatus;
	private Boolean hasRedirect = false;
	private String redirectLocation;
	private Boolean hasError = false;
	private String errorMsg;
	public StatusExposingServletResponse(HttpServletResponse response) {
		super(response);
	}
	/**
	 * Nothing reaches the wrapped response here, so the owning filter must replay the error
	 * itself.
	 */
	@Override
	public void sendError(int sc) throws IOException {
		 httpStatus = sc;
		 hasError = true;
	}
	 
	@Override
	public void sendError(int sc, String msg) throws IOException {
		 httpStatus = sc;
		 errorMsg = msg;
		 hasError = true;
	}
	 
	@Override
	public void sendRedirect(String location) throws IOException {
		 // Records 302 so getStatus reflects the pending redirect.
		 httpStatus = HttpServletResponse.SC_MOVED_TEMPORARILY;
		 redirectLocation = location;
		 hasRedirect = true;
	}
	 
	@Override
	public void setStatus(int sc) {
		 httpStatus = sc;
		 super.setStatus(sc);
	}
	 
	/**
	 * Returns 0 until setStatus, sendError or sendRedirect is called on this wrapper.
	 */
	public int getStatus() {
		 return httpStatus;
	}
	public Boolean getHasRedirect() {
		return hasRedirect;
	}
	public String getRedirectLocation() {
		return redirectLocation;
	}
	public Boolean getHasError() {
		return hasError;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
}
