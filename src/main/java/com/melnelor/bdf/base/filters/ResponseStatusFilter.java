/*
 * Servlet filter that runs the chain against a StatusExposingServletResponse, then decides what
 * reaches the client. A redirect whose target contains a configured pattern, on a request not
 * matching ignorePattern, becomes a JSON Result body with status "302" and the target as data.
 * Other captured errors and redirects are replayed on the real response. init builds the pattern
 * list that doFilter relies on.
 */
package com.melnelor.bdf.base.filters;

import com.melnelor.bdf.base.result.Result;
import com.melnelor.bdf.util.properties.GlobalProperties;
import com.melnelor.bdf.util.string.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseStatusFilter implements Filter {

	/**
	 * Substrings tested against redirect targets. They are filled once in init from the patterns
	 * parameter and from the values of the listed properties.
	 */
	private List<String> patterns = new ArrayList<String>();
	private List<String> properties = new ArrayList<String>();
	private String ignorePattern = null;
	
	/** init
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String vpatterns = filterConfig.getInitParameter("patterns");
		if(vpatterns != null){
			// Split on commas without trimming, so "a, b" yields the patterns "a" and " b" with
			// its leading space.
			patterns.addAll(Arrays.asList(vpatterns.split(",")));
		}
		
		String vproperties = filterConfig.getInitParameter("properties");
		if(vproperties != null){
			properties.addAll(Arrays.asList(vproperties.split(",")));
		}
		
		for(String property:properties){
			// A missing or empty property yields "" and is skipped. An empty pattern would be
			// contained in every redirect location.
			String v = GlobalProperties.getProperty(property, "");
			if(StringUtil.isNotEmpty(v)){
				patterns.add(v);
			}
		}
		ignorePattern = filterConfig.getInitParameter("ignorePattern");
	}

	/** doFilter
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletResponse response = (HttpServletResponse)servletResponse;		
        StatusExposingServletResponse statusExposingServletResponse = new StatusExposingServletResponse(response);
        
        filterChain.doFilter(servletRequest, statusExposingServletResponse);

        // The JSON branch wins even when an error was also recorded. Example: with pattern
        // "login", a redirect to "/app/login?x=1" on a non-ignored URI produces a JSON body
        // instead of a 302.
        if(statusExposingServletResponse.getHasRedirect() && isContains(statusExposingServletResponse.getRedirectLocation())
        		&& !isIgnorePattern((HttpServletRequest)servletRequest)){
			Result result = new Result();
			result.setStatus("302");
			result.setMessage("重定向到指定地址");
			result.setData(statusExposingServletResponse.getRedirectLocation());	
		    // Encoding must be set before getWriter; the servlet API ignores setCharacterEncoding
		    // once the writer has been obtained.
		    response.addHeader("Content-Type", "application/json");
		    response.setCharacterEncoding("UTF-8");
		    
			response.getWriter().write(result.toJson());	
        }else if(statusExposingServletResponse.getHasError()){
        	response.sendError(statusExposingServletResponse.getStatus(),statusExposingServletResponse.getErrorMsg());
        }else if(statusExposingServletResponse.getHasRedirect()){
        	response.sendRedirect(statusExposingServletResponse.getRedirectLocation());
        }
	}
	
	/**
	 * Single substring test on the full request URI. An empty or absent ignorePattern means no
	 * request is ignored.
	 */
	private boolean isIgnorePattern(HttpServletRequest request){
		String url = request.getRequestURI();
		if(StringUtil.isEmpty(ignorePattern)){
			return false;
		}else{
			return url.contains(ignorePattern);
		}
	}
	

	/**
	 * Returns true at the first pattern found in the location, and false when the pattern list is
	 * empty.
	 */
	private boolean isContains(String redirectLocation){
		for(String pattern:patterns){
			if(redirectLocation.contains(pattern)){
				return true;
			}
		}
		return false;
	}
	
	/** destroy
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		
	}

}
