/*
 * Spring MVC exception resolver that turns any controller exception into a JSON error view
 * rendered by FastJsonJsonView. It fills an attribute map with a fixed status and code, the
 * exception text and the handler. It then picks a user-facing message by exception type, logs the
 * exception and returns the view.
 */
package com.melnelor.bdf.base.exception;

import com.alibaba.fastjson.support.spring.FastJsonJsonView;
import com.melnelor.bdf.util.exception.BaseException;
import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.properties.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 默认的控制层异常处理器，用于控制层异常处理并返回相应结果
 */
public class DefaultExceptionHandler implements HandlerExceptionResolver {
        @Override
        public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
            ModelAndView mv = new ModelAndView();
            FastJsonJsonView jsonView = new FastJsonJsonView();
            Map<String,Object> attributes = new HashMap<String,Object>();//返回的JSON对象
            attributes.put("status", "error");
            attributes.put("code", "500");
            // errorMessage always holds ex.toString(), so it carries the class name as well as the
            // message. String.valueOf renders a null handler as the text "null".
            attributes.put("errorMessage", ex.toString());
            attributes.put("handler", String.valueOf(handler));
            
            // BaseException and BusinessException pass their own message to the caller. Any other
            // exception gets the configurable Spring.Controller.Exception.message property,
            // falling back to a generic Chinese text.
            if(ex instanceof BaseException){
            	attributes.put("message", ex.getMessage());
            }else if(ex instanceof BusinessException){
            	attributes.put("message", ex.getMessage());
            }else{
            	attributes.put("message", GlobalProperties.getProperty("Spring.Controller.Exception.message", "程序异常，请联系管理员！"));
            }
            jsonView.setAttributesMap(attributes);
            mv.setView(jsonView);
            Loggers.error(this, ex);
            return mv;
        }
}
