/*
 * Checks caller identity on incoming CXF SOAP messages: it runs in the PRE_PROTOCOL phase after
 * the SAAJ interceptor, reads the SOAP header, and lets the message through only when the first
 * Username and Password elements there match the credentials loaded from global properties at
 * construction; otherwise it throws a Fault.
 */
package com.melnelor.bdf.base.service;

import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.properties.GlobalProperties;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.saaj.SAAJInInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.w3c.dom.NodeList;

/**
 * 
 * @todo 校验webservice服务调用身份
 *
 */
public class ReadSoapHeader  extends AbstractPhaseInterceptor<SoapMessage> {  

        private SAAJInInterceptor saajInInterceptor = new SAAJInInterceptor();
        private String userName = null;
        private String password = null;

    public ReadSoapHeader() {  
        super(Phase.PRE_PROTOCOL);
        getAfter().add(SAAJInInterceptor.class.getName());
        userName = GlobalProperties.getProperty("webservice.user.name");
        password = GlobalProperties.getProperty("webservice.user.password");
    }  
  
    @Override
    public void handleMessage(SoapMessage message) throws Fault {  
         SOAPMessage mess = message.getContent(SOAPMessage.class);
         if (mess == null) {
            // If the SAAJ interceptor has not yet built the SOAPMessage, it is run here directly
            // so the header can be read.
            saajInInterceptor.handleMessage(message);
            mess = message.getContent(SOAPMessage.class);
        }
         
        SOAPHeader head = null;  
          try {  
            head = mess.getSOAPHeader();
        } catch (SOAPException e) {  
            e.printStackTrace();  
        }
        // A SOAPException from getSOAPHeader is only printed, leaving head null, so that case ends
        // here in the same authentication Fault.
        if(head == null){
        	throw new Fault(new SOAPException("认证错误"));
        }
        NodeList  usernames = head.getElementsByTagName("Username");
        NodeList  passwords = head.getElementsByTagName("Password");
      
        // 验证用户  
        if(usernames.getLength() > 0 && usernames.item(0).getTextContent().equals(userName)){  
            // 验证密码  
            if(passwords.getLength() > 0 && passwords.item(0).getTextContent().equals(password)){
            	Loggers.info("认证成功");
            } else {
            	throw new Fault(new SOAPException("认证错误"));
            }
    }else {  
			   // Username and password failures throw identical Faults, so the response does not
			   // show which check failed; a null configured user name never equals the element
			   // text, so every call fails in that case.
			   throw new Fault(new SOAPException("认证错误"));
        }  
  
    }  
  
}
