/*
 * Extends BaseController with methods that write straight to the servlet response: plain text as
 * HTML, JSON built by json-lib or JSONUtil, and maps tagged with a state of ok, partok, error,
 * exists or notexist. It reads the logged-in and proxy users from the SessionContent kept in the
 * HTTP session, fills query objects from request parameters by reflection, and turns JSON strings
 * into maps.
 */
package com.melnelor.bdf.base.controller;

import com.melnelor.bdf.base.session.SessionContent;
import com.melnelor.bdf.util.format.JSONUtil;
import com.melnelor.bdf.util.format.Parse;
import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.string.StringUtil;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class LoggedinController extends BaseController {

    /**
    * Writes the text to the response as UTF-8 HTML.
    */
    public void write(HttpServletResponse response, String text) throws IOException {
    	if(response == null)
      return ;
      
    	response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");

        PrintWriter out = response.getWriter();
        out.write(text);
        out.flush();
        // Closing the writer commits the response, so nothing more can be written to it after this
        // call.
        out.close();
    }
    
    public void json(HttpServletResponse response, Object obj) throws IOException {
    	// A null object writes nothing, leaving the response body empty.
    	if(response == null || obj == null)
    		return ;
    	String json = JSONObject.fromObject(obj).toString();
    	write(response, json);
    }
    
    public UserDTO getUser(HttpServletRequest request) {
  	    // getSession() creates a session when none exists, so this call gives anonymous requests a
  	    // session too; with no SessionContent stored it returns null.
  	    SessionContent sc = (SessionContent) request.getSession().getAttribute(SessionContent.SESSION_KEY);
  		if(sc != null) {
  		  return sc.getUser();
  		}
      return null;
    }

	protected SessionContent getSessionContent(HttpServletRequest request) {
		return (SessionContent) request.getSession().getAttribute(SessionContent.SESSION_KEY);
	}
    	  
    public UserDTO getProxyUser(HttpServletRequest request) {
    	SessionContent sc = getSessionContent(request);
		if(sc != null) {
			return sc.getProxyUser();
		}
		return null;
    }
    
	protected void writeJson(HttpServletResponse response, Object obj) throws IOException {
		// A String is sent as-is and assumed to be JSON already; anything else is serialized by
		// JSONUtil, both as UTF-8 application/json.
		if(obj instanceof String) {
		  write(response, (String)obj, "utf-8", "application/json");
		} else {
		  write(response, JSONUtil.serialize(obj), "utf-8", "application/json");
		}
	}
	
	protected void write(HttpServletResponse response, String text, String charSetName, String contentType) throws IOException {
	    if(response == null)
	      return ;
	      
	    response.setCharacterEncoding(charSetName);
	    response.setContentType(contentType);
	
	    PrintWriter out = response.getWriter();
	    // Unlike write in the two-argument overload, print writes "null" for a null text instead
	    // of failing.
	    out.print(text);
	    out.flush();
	    out.close();
	}

	/**
	 * For each request parameter, finds a field of the same name declared directly on the query
	 * object's class (inherited fields are not found) and sets it from the trimmed value,
	 * converted by type. Example: ?page=3 with an Integer field page sets it to 3 via
	 * Parse.getInt.
	 */
	protected void registerParameterInfo(HttpServletRequest request, Object queryParams){
		Class<?> cls = queryParams.getClass();
		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			String value = request.getParameter(paramName).trim();

			try {
				// An unknown parameter name throws NoSuchFieldException, caught and logged below,
				// so each extra parameter logs an error and the null check never fails.
				Field field = cls.getDeclaredField(paramName);
				if (null != field) {
					field.setAccessible(true);
					Class<?> targetType=field.getType();
					
					// Strings are set even when blank; every other type skips blank values, so
					// those fields keep their current values.
					if(targetType.equals(String.class)) {
						field.set(queryParams, value);
						continue;
					}
					
					if(StringUtil.isBlank(value))
						continue;
					
					if(targetType.equals(Integer.class)) {
						field.set(queryParams, Parse.getInt(value));
						continue;
					}
					
					if(targetType.equals(Date.class)) {
						field.set(queryParams, Parse.getDate(value, null));
						continue;
					}
					
					if(targetType.equals(Double.class)) {
						field.set(queryParams, Parse.getDouble(value, null));
						continue;
					}
					
					if(targetType.equals(String[].class)) {
						field.set(queryParams, Parse.getStringArray(value, null));
						continue;
					}
					
					if(targetType.equals(Integer[].class)) {
						field.set(queryParams, Parse.getIntegerArray(value, null));
						continue;
					}
					
					// Fields of any other type, such as int or Long, are left unchanged without a
					// log entry.
					if(targetType.equals(Double[].class)) {
						field.set(queryParams, Parse.getDoubleArray(value, null));
					}
				}
			} catch (Exception e) {
				Loggers.error(this, e);
			}
		}
	}

	/**
	 * IOException is logged, not thrown, so the caller cannot tell that the write failed; the
	 * other write helpers below do the same.
	 */
	protected void writeOk(HttpServletResponse response, String message){
		Map<String,String> result = new HashMap<String,String>();
		result.put("state","ok");
		result.put("message",message);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}

	protected void writeOk(HttpServletResponse response, String message, Object data){
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("state","ok");
		result.put("message",message);
		result.put("data",data);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}


	/**
	 * Reports a mixed result, carrying the succeeded and failed items under separate keys.
	 */
	protected void writePartOk(HttpServletResponse response, String message, Object successData, Object errorData){
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("state","partok");
		result.put("message",message);
		result.put("successData",successData);
		result.put("errorData",errorData);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}
	
	protected void writeError(HttpServletResponse response, String message){
		Map<String,String> result = new HashMap<String,String>();
		result.put("state","error");
		result.put("message",message);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}

	protected void writeError(HttpServletResponse response, String message, String code){
		Map<String,String> result = new HashMap<String,String>();
		result.put("state","error");
		// The code is sent under both "code" and "data".
		result.put("code",code);
		result.put("data",code);
		result.put("message",message);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}

	protected void writeError(HttpServletResponse response, String message, Object data){
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("state","error");
		result.put("message",message);
		result.put("data",data);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}

	protected void writeExists(HttpServletResponse response, String message){
		Map<String,String> result = new HashMap<String,String>();
		result.put("state","exists");
		result.put("message",message);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}

	protected void writeNotExist(HttpServletResponse response, String message){
		Map<String,String> result = new HashMap<String,String>();
		result.put("state","notexist");
		result.put("message",message);
		try {
			writeJson(response, result);
		}catch(IOException ex){
			Loggers.error(this, ex);
		}
	}

	/**
	 * Unlike BaseController's overloads, this one always uses UTF-8 bytes read as ISO-8859-1
	 * whatever the browser, and takes the response first.
	 */
	protected void setDownloadContentType(HttpServletResponse response, String name, String contentType) {
		try {
			if(contentType==null || contentType.length()==0
					|| contentType.equalsIgnoreCase("download")
					|| contentType.equalsIgnoreCase("application/x-msdownload") ) {
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition",
						"attachment; filename=\"" + new String(name.getBytes("utf-8"), "iso8859-1") + "\"");
			}
			else {
				response.setContentType(contentType);
				response.setHeader("Content-Disposition",
						"filename=\"" + new String(name.getBytes("utf-8"), "iso8859-1") + "\"");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 把一个json字符串转换成map
	 */
	public Map<String, Object> json2Map(String jsonString) { 
		// Null, empty or unparseable input all give an empty map, so callers cannot tell a parse
		// failure from an empty object.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (jsonString!=null && jsonString.length()!=0) {
			try {
				org.json.JSONObject json =new org.json.JSONObject(jsonString);
				Iterator iterator = json.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					// JSON null values are dropped, so containsKey is false for them; nested
					// objects and arrays are stored as org.json values, not converted.
					if (json.isNull(key)) 
						continue;
					
					map.put(key, json.get(key));
				}
			} catch (Exception e) {
				// Logs the full input but not the exception itself.
				Loggers.error(this,"转换数据失败！[jsonString:"+jsonString+"]");
			}
		}
		return map;
	}
}
