package com.melnelor.bdf.base.user;

import com.melnelor.bdf.base.privilege.BasePrivilege;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;

import java.util.List;

/**
 * 用户管理逻辑接口
 *
 */
public interface BaseUserService {
    /**
     * 获取当前用户
     * @return 当前用户DTO
     */
    public UserDTO getUser(String loginName);

    /**
     * 根据用户DTO对象取用对主权限列表
     * @param user 用户当前对象
     * @return 权限列表
     */
    public List<BasePrivilege> getPrivileges(UserDTO user);
    
    /**
     * 根据用户登录名获取对用户登录密码
     * @param loginName 用户登录名
     * @return 用户登录密码
     */
    public String getLoginPwdOfUserByLoginName(String loginName);

    /**
     * 根据userguid查询用户拥有对领域权限
     *
     * @param guid 用户唯一标记
     * @return 领域权限列表
     */
    public List<RealmDTO> getRealmsOfUserByGuid(String guid);
}
