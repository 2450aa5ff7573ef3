/*
 * Base for Spring MVC controllers that returns JSON strings and sets download headers. success and
 * fail wrap data in a Result tagged "success" or "fail" and serialize it; validate yields a map
 * holding "valid"; setDownloadContentType chooses a filename encoding from the caller's browser
 * before setting the content type and Content-Disposition.
 */
package com.melnelor.bdf.base.controller;

import com.melnelor.bdf.base.result.Result;
import com.melnelor.bdf.util.BrowserInfo;
import com.melnelor.bdf.util.BrowserUtil;
import com.melnelor.bdf.util.code.CodeUtil;
import com.melnelor.bdf.util.format.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public class BaseController
{
	@InitBinder
    protected void initBinder(WebDataBinder binder) {
		// Spring's default auto-grow limit is 256, so binding a parameter like items[5000].name
		// would fail without this higher limit.
		binder.setAutoGrowCollectionLimit(10000);
    }
	
	protected String success()
	{
		return new Result("success").toJson();
	}
	
	protected String success(Object data)
	{
		return new Result("success", data).toJson();
	}
	
	protected String success(Object data, CycleDetectionStrategy cycleDetectionStrategy)
	{
		return new Result("success", data).toJson(cycleDetectionStrategy);
	}
	
	protected String fail(Object data)
	{
		return new Result("fail", data).toJson();
	}

	protected String fail(Object data, String msg)
	{
		return new Result("fail", data,msg).toJson();
	}

	protected String validate(boolean existed)
	{
		Map<String,Boolean> result = new HashMap<String,Boolean>();
		result.put("valid", existed);
		return JSONUtil.serialize(result);
	}
	
	protected void setDownloadContentType(String name, String contentType,
			HttpServletResponse response) {
		setDownloadContentType(name, contentType, null, response);
	}

	protected void setDownloadContentType(String name, String contentType,
			HttpServletRequest request, HttpServletResponse response) {
		String browser = null;
		// Browser comes from an explicit "browser" parameter, else the lowercased User-Agent; with
		// no request, BrowserUtil is passed null.
		if (request != null) {
			// 1.通过请求定向参数判断浏览器及版本
			browser = request.getParameter("browser");
			if (browser == null || browser.length() == 0) {
				// 2.通过请求次的agent判断，注意agent字符串都是小写，不区分大小写建议都转成小写
				String userAgent = request.getHeader("user-agent");
				browser = userAgent == null ? null : userAgent.toLowerCase();
			}
		}
		BrowserInfo bi = BrowserUtil.getBrowserInfoByUserAgent(browser);
		try {
			String filename = null;
			// IE gets a URL-encoded UTF-8 name; other browsers get the UTF-8 bytes re-read as
			// ISO-8859-1, so the header carries the raw UTF-8 bytes.
			if(bi.isIE()) {
				filename = CodeUtil.urlEncode(name, "utf-8");
			}
			else {
				filename = new String(name.getBytes("utf-8"), "iso8859-1");
			}
			// Empty, "download" or the msdownload type force an attachment save; any other type
			// only names the file, so the browser may show it inline.
			if(contentType==null || contentType.length()==0
				|| contentType.equalsIgnoreCase("download")
				|| contentType.equalsIgnoreCase("application/x-msdownload") ) {
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition",
					"attachment; filename=\"" + filename + "\"");
			}
			else {
				response.setContentType(contentType);
				response.setHeader("Content-Disposition",
					"filename=\"" + filename + "\"");
			}
		} catch (Exception e) {
			// Encoding errors are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
