/*
 * Passes every request down the filter chain wrapped in an HtmlHttpServletRequestWraper, which is
 * given the request and a conversion mode; init reads that mode from the filter's init parameters
 * before any doFilter call.
 */
package com.melnelor.bdf.base.interceptor;

import com.melnelor.bdf.util.http.HtmlHttpServletRequestWraper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * html标签转换过滤器
 *      通过统一配置该filter防止xss和破坏前端页面范围数据展示
 *
 */
public class HtmlConvertFilter implements Filter {

	private String convertType = "clear";

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// The cast means only HTTP requests can pass; any other ServletRequest raises
		// ClassCastException.
		HtmlHttpServletRequestWraper xssRequest = new HtmlHttpServletRequestWraper(
				(HttpServletRequest) request, convertType);
		chain.doFilter(xssRequest, response);

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
		convertType = filterConfig.getInitParameter("convertType");
		
		// getInitParameter returns null when convertType is not configured, so the mode falls back
		// to clear.
		if(null ==convertType){
			convertType = "clear";
		}

	}

}
