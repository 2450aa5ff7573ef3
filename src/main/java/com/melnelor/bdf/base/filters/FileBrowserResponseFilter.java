/*
 * Servlet filter that sets the response content type from the request path's extension, so the
 * browser can show PDF and image files. It then runs the rest of the chain against a
 * StatusExposingServletResponse. Any error or redirect that wrapper recorded during the chain is
 * replayed on the real response afterwards.
 */
package com.melnelor.bdf.base.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileBrowserResponseFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletResponse response = (HttpServletResponse) servletResponse;
	   	String url = ((HttpServletRequest)servletRequest).getServletPath();
	   	String contentType = "";
	   	
	   	// Plain suffix match on the lower-cased servlet path, so "/Doc.PDF" gives application/pdf.
	   	// A path ending in "jpg" or anything else falls through with an empty content type.
	   	if (url.toLowerCase().endsWith("pdf")) {
	   		contentType = "application/pdf";
		}else if(url.toLowerCase().endsWith("bmp")){
			contentType = "image/bmp";
		}else if(url.toLowerCase().endsWith("jpeg")){
			contentType = "image/jpeg";
		}
		response.setContentType(contentType);
		StatusExposingServletResponse statusExposingServletResponse = new StatusExposingServletResponse(response);
	   	
		filterChain.doFilter(servletRequest, statusExposingServletResponse);
		// The wrapper holds back sendError and sendRedirect from downstream code, so they must be
		// forwarded here or the client never receives them.
		if(statusExposingServletResponse.getHasError()){
			response.sendError(statusExposingServletResponse.getStatus(),statusExposingServletResponse.getErrorMsg());
		}else if(statusExposingServletResponse.getHasRedirect()){
			response.sendRedirect(statusExposingServletResponse.getRedirectLocation());
		}
	}
	
	@Override
	public void destroy() {

	}

}
