/*
 * Holds one user's login state in the HTTP session under SESSION_KEY: the user, an optional proxy
 * user, privilege and realm lists, a login-check flag and the client IP, with static helpers to
 * store, fetch and invalidate it. Separately, two static ThreadLocals carry a login user and an IP
 * for the current thread, independent of any session, so code without a request can read them.
 * hasPrivilege answers by scanning the privilege list that a caller set beforehand.
 */
package com.melnelor.bdf.base.session;

import com.melnelor.bdf.base.privilege.BasePrivilege;
import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.properties.GlobalProperties;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * HttpSession 储存的实体类
 *
 */
public class SessionContent implements Serializable {

    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7907467368210831546L;
	/** SESSION的KEY，登录后获得该SESSION */
    public static final String SESSION_KEY = "SessionContent";

    private String redirectUrl;
    /** 当前用户 */
    private UserDTO user;
    private UserDTO proxyUser;
    /** 内部进程启动对象(用以外部访问) */
    private Object startProcess = null;
    /** 是否登录检查完毕 */
    private Boolean loginOnlyChecked = false;
    /** 当前用户拥有的权限 */
    private List<BasePrivilege> privileges = new ArrayList<BasePrivilege>();
    /** 当前用户拥有的领域 */
    private List<RealmDTO> realmDTOS = new ArrayList<RealmDTO>();
    /**
     * Each thread sees only the value it set itself; setThreadLocalLoginUser and setLoginUser
     * write the same slot, and nothing in this class removes a value once set.
     */
    private static final ThreadLocal<UserDTO> loginUserThreadLocal = new ThreadLocal<>();
    private static final ThreadLocal<String> ipThreadLocal = new ThreadLocal<>();

    public static void setThreadLocalIp(String ip) {
        ipThreadLocal.set(ip);
    }

    public static String getThreadLocalIp() {
        return ipThreadLocal.get();
    }

    public static void setThreadLocalLoginUser(UserDTO user) {
        loginUserThreadLocal.set(user);
    }

    public static UserDTO getLoginUser() {
        return loginUserThreadLocal.get();
    }

    public static void setLoginUser(UserDTO user) {
        loginUserThreadLocal.set(user);
    }

    /**
     * 获取当前SESSION
     * @param request HttpServletRequest
     * @return 当前SESSION
     */
    public static final SessionContent getSessionContent(HttpServletRequest request) {
        // getSession creates a session when none exists, so a fresh session id is logged and the
        // method then returns null because no content has been stored in it yet.
        Loggers.debug(String.format("session id is :%s", request.getSession().getId()));
        return (SessionContent) request.getSession().getAttribute(SESSION_KEY);
    }

    /**
     * 设置当前SESSION
     * @param sc SESSION内容
     * @param request HttpServletRequest
     */
    public static final void setSessionContent(SessionContent sc, HttpServletRequest request) {
        request.getSession().setAttribute(SESSION_KEY, sc);
    }

    /**
     * 注销SESSION
     * @param req HttpServletRequest
     */
    public static final void invalidateSession(HttpServletRequest req) {
        // Because getSession creates a session if needed, this invalidates either the existing
        // session or a just-created one, dropping the stored content with it.
        req.getSession().invalidate();
    }

    /**
     * 获取当前用户
     * @return 当前用户
     */
    public UserDTO getUser() {
        return user;
    }

    /**
     * 设置当前用户
     * @param user UserDTO
     */
    public void setUser(UserDTO user) {
        this.user = user;
    }

    /**
     * 设置登陆后的回调地址
     * @param redirectUrl
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * 获取用户权限列表
     * @return 用户权限列表
     */
    public List<BasePrivilege> getPrivileges() {
        return privileges;
    }

    /**
     * 设置用户权限列表
     * @param privileges 用户权限列表
     */
    public void setPrivileges(List<BasePrivilege> privileges) {
        this.privileges = privileges;
    }

    /**
     * 判断用户是否有某权限
     * @param name 权限名称
     * @return 用户是否有某权限
     */
    public Boolean hasPrivilege(String name) {
        // A null list, possible through setPrivileges(null), means no privileges; the scan is
        // linear and stops at the first name match, and a privilege with a null name raises
        // NullPointerException.
        if (privileges == null) {
            return false;
        }

        for (BasePrivilege privilege : privileges) {
            if (privilege.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断用户是否有某权限
     * @param id 权限ID
     * @return 用户是否有某权限
     */
    public Boolean hasPrivilege(Integer id) {
        if (privileges == null) {
            return false;
        }

        for (BasePrivilege privilege : privileges) {
            // Matching uses equals on the boxed Integer, so two distinct Integer objects with the
            // same value still match; a privilege whose getId returns null raises
            // NullPointerException.
            if (privilege.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前代理用户
     * @return
     */
    public UserDTO getProxyUser() {
        return proxyUser;
    }

    /**
     * 设置当前代理用户
     * @param proxyUser
     */
    public void setProxyUser(UserDTO proxyUser) {
        this.proxyUser = proxyUser;
    }

    /**
     * 显示带代理的当前用户名
     * @return
     */
    public String getUserNameWithProxyName() {
        // user must be set before calling, or getUserName fails with NullPointerException; with
        // user u1 and proxy u2 the result is u1(u2代), without a proxy just u1.
        if (proxyUser == null) {
            return user.getUserName();
        } else {
            return String.format("%s(%s代)", user.getUserName(), proxyUser.getUserName());
        }
    }

    /**
     * 内部进程启动对象(用以外部访问)
     */
    public Object getStartProcess() {
        return startProcess;
    }

    public void setStartProcess(Object startProcess) {
        this.startProcess = startProcess;
    }

    /**
     * 是否登录检查完毕(获取权限组成员等检查)
     * @return
     */
    public Boolean getLoginOnlyChecked() {
        return loginOnlyChecked;
    }

    /**
     * true-登录检查后,false-未检查跳转到登录检查页面
     */
    public void setLoginOnlyChecked(Boolean loginOnlyChecked) {
        // Accepts null, in which case getLoginOnlyChecked returns null rather than false.
        this.loginOnlyChecked = loginOnlyChecked;
    }

    public Boolean visible(String name) {
        // Only the exact text false hides an item; a missing property defaults to true, and values
        // such as FALSE or no still count as visible because equals is case-sensitive.
        return !"false".equals(GlobalProperties.getProperty(name, "true"));
    }

    /**
     * 获取用户领域列表
     * @return 用户领域列表
     */
    public List<RealmDTO> getRealmDTOS() {
        return realmDTOS;
    }

    /**
     * 设置用户领域列表
     * @param realmDTOS 用户领域列表
     */
    public void setRealmDTOS(List<RealmDTO> realmDTOS) {
        this.realmDTOS = realmDTOS;
    }


    private String ip;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
