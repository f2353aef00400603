/*
 * Declares the user account service: creation and update from UserDTO, lookups returning UserVO,
 * and paging. Login runs by account, phone code or admin route, each returning LoginResponseVO,
 * alongside registration, token refresh, logout, and changes to profile, phone, email, password,
 * avatar and status. It also extends MyBatis-Plus IService for generic CRUD over UserDO. logout
 * and getCurrentUserInfo take no arguments, so the user they act on is not passed in by the
 * caller, and resetPassword takes both the target userId and the acting currentUserId.
 */
package com.zentevex.yuminailcore.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zentevex.yuminailcore.dto.BindEmailRequestDTO;
import com.zentevex.yuminailcore.dto.BindPhoneRequestDTO;
import com.zentevex.yuminailcore.dto.LoginRequestDTO;
import com.zentevex.yuminailcore.dto.PhoneLoginRequestDTO;
import com.zentevex.yuminailcore.dto.RegisterRequestDTO;
import com.zentevex.yuminailcore.dto.ResetPasswordRequestDTO;
import com.zentevex.yuminailcore.dto.UpdatePhoneRequestDTO;
import com.zentevex.yuminailcore.dto.UserDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.vo.LoginResponseVO;
import com.zentevex.yuminailcore.vo.PageResultVO;
import com.zentevex.yuminailcore.vo.UserVO;

import java.util.List;

public interface UserService extends IService<UserDO> {

    // ========== 用户增改 ==========
    
    /**
     * 创建用户
     * 自动将password转为bcrypt字符串
     */
    Long createUser(UserDTO dto);

    /**
     * 更新用户
     * 自动将password转为bcrypt字符串
     */
    boolean updateUser(Long id, UserDTO dto);

    // ========== 删除与查询 ==========
    boolean deleteUser(Long id);

    /**
     * Returns a UserVO view rather than the UserDO entity.
     */
    UserVO getUserById(Long id);

    List<UserVO> listAllUsers();

    /**
     * Lists users tied to one shop ID; pageUsers can combine shop and type filters with a keyword
     * and page bounds.
     */
    List<UserVO> listUsersByShopId(Long shopId);

    /**
     * Filters by an Integer type code, the same kind of value pageUsers accepts.
     */
    List<UserVO> listUsersByType(Integer type);

    /**
     * Looks up one user by an account string and returns a single UserVO, not a list.
     */
    UserVO getUserByAccount(String account);

    // ========== 登录相关 ==========
    /**
     * 用户登录
     * 加密时必须使用BCrypt+盐
     */
    LoginResponseVO login(LoginRequestDTO dto);

    /**
     * 手机号验证码登录
     * 加密时必须使用BCrypt+盐
     * 如果用户已存在则登录，不存在则自动创建用户
     */
    LoginResponseVO phoneLogin(PhoneLoginRequestDTO dto);

    /**
     * 管理员登录
     * 加密时必须使用BCrypt+盐
     */
    LoginResponseVO adminLogin(LoginRequestDTO dto);

    /**
     * 用户注册
     * 注册时派发账号id
     * 加密时必须使用BCrypt+盐
     */
    boolean register(RegisterRequestDTO dto);

    /**
     * 刷新令牌
     * 如果access_token失效那么改成refresh_token
     */
    LoginResponseVO refreshToken(String refreshToken);

    /**
     * 用户登出
     */
    boolean logout();

    /**
     * 获取当前登录用户信息
     */
    UserVO getCurrentUserInfo();

    // ========== 个人信息管理 ==========
    /**
     * 更新用户个人信息
     */
    boolean updateCurrentUserInfo(Long userId, UserDTO dto);

    /**
     * 绑定手机号
     */
    boolean bindPhone(Long userId, BindPhoneRequestDTO dto);

    /**
     * 绑定邮箱
     */
    boolean bindEmail(Long userId, BindEmailRequestDTO dto);

    // ========== 密码管理 ==========
    /**
     * 管理员重置用户密码
     */
    boolean resetPassword(Long userId, Long currentUserId);

    /**
     * 通过手机号+验证码重置密码
     */
    boolean resetPasswordByPhone(ResetPasswordRequestDTO dto);

    // ========== 分页和商店关联 ==========
    /**
     * 用户分页查询
     */
    PageResultVO<UserVO> pageUsers(Integer pageNum, Integer pageSize, String keyword, Long shopId, Integer type);

    /**
     * 根据用户ID更新用户状态
     */
    boolean updateUserStatus(Long id, Integer status);

    // ========== 头像、密码与手机号 ==========
    
    /**
     * 根据用户id更换头像
     */
    boolean updateUserAvatar(Long userId, String avatarUrl);

    /**
     * 根据用户id更换密码
     */
    boolean updatePassword(Long userId, String newPassword, String verificationCode);

    /**
     * 换绑手机号
     */
    boolean updatePhone(Long userId, UpdatePhoneRequestDTO dto);
}
