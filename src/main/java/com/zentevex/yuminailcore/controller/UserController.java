/*
 * Serves the /user REST endpoints: admin create, update, delete and list calls guarded by
 * RequirePermission codes; open availability checks; login, registration, verification-code and
 * token flows; and self-service calls for the logged-in user. Most handlers pass their input
 * straight to UserService and wrap the return in Result.success. The availability checks and
 * account deactivation instead query UserMapper directly. Self-service handlers never take a user
 * id from the client and rely on the userId request attribute being present. The nested classes
 * are the request and response bodies used only by these endpoints.
 */
package com.zentevex.yuminailcore.controller;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.zentevex.yuminailcore.annotation.RequirePermission;
import com.zentevex.yuminailcore.common.Result;
import com.zentevex.yuminailcore.dto.BindEmailRequestDTO;
import com.zentevex.yuminailcore.dto.BindPhoneRequestDTO;
import com.zentevex.yuminailcore.dto.LoginRequestDTO;
import com.zentevex.yuminailcore.dto.PhoneLoginRequestDTO;
import com.zentevex.yuminailcore.dto.RefreshTokenRequestDTO;
import com.zentevex.yuminailcore.dto.RegisterRequestDTO;
import com.zentevex.yuminailcore.dto.ResetPasswordRequestDTO;
import com.zentevex.yuminailcore.dto.SendVerificationCodeRequestDTO;
import com.zentevex.yuminailcore.dto.UpdatePhoneRequestDTO;
import com.zentevex.yuminailcore.dto.UserDTO;
import com.zentevex.yuminailcore.entity.UserDO;
import com.zentevex.yuminailcore.mapper.UserMapper;
import com.zentevex.yuminailcore.service.MinioService;
import com.zentevex.yuminailcore.service.UserService;
import com.zentevex.yuminailcore.service.VerificationCodeService;
import com.zentevex.yuminailcore.vo.LoginResponseVO;
import com.zentevex.yuminailcore.vo.UserVO;

import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户表控制器
 */
@RestController
@RequestMapping("/user")
public class UserController {

    /**
     * 创建用户表
     * @param userDTO 用户表信息
     * @return 用户表ID
     */
    @PostMapping("/create")
    @RequirePermission("user:create")
    public Result<Long> createUser(@RequestBody UserDTO userDTO) {
        // The controller does no checks of its own before delegating, so any field validation for
        // a new user happens inside UserService.createUser.
        Long id = userService.createUser(userDTO);
        return Result.success(id);
    }

    /**
     * 更新用户表
     * @param id 用户表ID
     * @param userDTO 用户表信息
     * @return 是否更新成功
     */
    @PutMapping("/update/{id}")
    @RequirePermission("user:edit")
    public Result<Boolean> updateUser(@PathVariable Long id, @RequestBody UserDTO userDTO) {
        // The id from the path, not any id inside the body, names the row to change. A false
        // result is still wrapped in Result.success, so callers must read the data flag and not
        // only the success wrapper.
        boolean success = userService.updateUser(id, userDTO);
        return Result.success(success);
    }

    /**
     * 删除用户表
     * @param id 用户表ID
     * @return 是否删除成功
     */
    @DeleteMapping("/delete/{id}")
    @RequirePermission("user:delete")
    public Result<Boolean> deleteUser(@PathVariable Long id) {
        // As with update, a false from the service still comes back as a success response, so the
        // data flag is the only sign that nothing was deleted.
        boolean success = userService.deleteUser(id);
        return Result.success(success);
    }

    /**
     * 根据ID获取用户表
     * @param id 用户表ID
     * @return 用户表信息
     */
    @GetMapping("/get/{id}")
    @RequirePermission("user:view")
    public Result<UserVO> getUserById(@PathVariable Long id) {
        // Requires user:view, as do the three list endpoints and the lookup by account that
        // follow.
        UserVO userVO = userService.getUserById(id);
        return Result.success(userVO);
    }

    /**
     * 获取所有用户表
     * @return 用户表列表
     */
    @GetMapping("/list/all")
    @RequirePermission("user:view")
    public Result<List<UserVO>> listAllUsers() {
        List<UserVO> userVOs = userService.listAllUsers();
        return Result.success(userVOs);
    }

    /**
     * 根据门店ID获取用户表列表
     * @param shopId 门店ID
     * @return 用户表列表
     */
    @GetMapping("/list/shop/{shopId}")
    @RequirePermission("user:view")
    public Result<List<UserVO>> listUsersByShopId(@PathVariable Long shopId) {
        // The shop id is passed through unchanged. The service decides which users belong to that
        // shop.
        List<UserVO> userVOs = userService.listUsersByShopId(shopId);
        return Result.success(userVOs);
    }

    /**
     * 根据类型获取用户表列表
     * @param type 类型
     * @return 用户表列表
     */
    @GetMapping("/list/type/{type}")
    @RequirePermission("user:view")
    public Result<List<UserVO>> listUsersByType(@PathVariable Integer type) {
        // The type is bound as an Integer, so a non-numeric path segment fails binding before this
        // method runs.
        List<UserVO> userVOs = userService.listUsersByType(type);
        return Result.success(userVOs);
    }

    /**
     * 根据账号获取用户表
     * @param account 账号
     * @return 用户表信息
     */
    @GetMapping("/get/account/{account}")
    @RequirePermission("user:view")
    public Result<UserVO> getUserByAccount(@PathVariable String account) {
        // Unlike the check endpoints below, this lookup goes through the service and needs the
        // user:view permission.
        UserVO userVO = userService.getUserByAccount(account);
        return Result.success(userVO);
    }

    /**
     * 检查账号可用性
     * @param account 账号
     * @return 是否可用
     */
    @GetMapping("/check/account/{account}")
    public Result<AvailabilityVO> checkAccountAvailability(@PathVariable String account) {
        // No isDelete condition is applied here, so the row for this account is found whether or
        // not it is marked deleted. The next line makes that decision.
        UserDO userDO = userMapper.selectOne(Wrappers.<UserDO>lambdaQuery().eq(UserDO::getAccount, account));
        // The account counts as available when no row exists or the row's isDelete is 1.
        // Integer.valueOf(1).equals treats a null isDelete as taken without unboxing it. Example:
        // a row with isDelete 0 gives false and the message 账号已被注册.
        boolean available = userDO == null || Integer.valueOf(1).equals(userDO.getIsDelete());
        String message = available ? "账号可用" : "账号已被注册";
        return Result.success(new AvailabilityVO(available, message));
    }

    /**
     * 检查手机号可用性
     * @param phone 手机号
     * @return 是否可用
     */
    @GetMapping("/check/phone/{phone}")
    public Result<AvailabilityVO> checkPhoneAvailability(@PathVariable String phone) {
        // The query itself keeps only rows with isDelete 0, so a phone held only by deleted users
        // counts as available.
        UserDO userDO = userMapper.selectOne(Wrappers.<UserDO>lambdaQuery().eq(UserDO::getPhone, phone).eq(UserDO::getIsDelete, 0));
        boolean available = userDO == null;
        String message = available ? "手机号可用" : "该手机号已被注册";
        return Result.success(new AvailabilityVO(available, message));
    }

    /**
     * 检查登录账号并返回昵称
     */
    @GetMapping("/check/login-account/{account}")
    public Result<LoginAccountAvailabilityVO> checkLoginAccountAvailability(@PathVariable String account) {
        // Only rows with isDelete 0 are considered, and last appends limit 1 to the SQL so
        // selectOne receives at most one row.
        UserDO userDO = userMapper.selectOne(Wrappers.<UserDO>lambdaQuery()
                .eq(UserDO::getAccount, account)
                .eq(UserDO::getIsDelete, 0)
                .last("limit 1"));

        boolean exists = userDO != null;
        String nickname = exists ? userDO.getNickname() : null;
        // There are three outcomes. An existing account with nickname Mia gives 找到账号，登录后将进入：Mia.
        // An existing account with a null or empty nickname gives 账号已注册. No match gives 该账号未注册
        // with a null nickname.
        String message = exists
                ? (nickname != null && !nickname.isEmpty() ? "找到账号，登录后将进入：" + nickname : "账号已注册")
                : "该账号未注册";

        return Result.success(new LoginAccountAvailabilityVO(exists, nickname, message));
    }

    /**
     * 用户登录
     * @param loginRequestDTO 登录请求信息
     * @return 登录响应信息
     */
    @PostMapping("/login")
    public Result<LoginResponseVO> login(@RequestBody LoginRequestDTO loginRequestDTO) {
        // Credential checking and token issuing happen in UserService.login. The controller only
        // wraps the response.
        LoginResponseVO loginResponseVO = userService.login(loginRequestDTO);
        return Result.success(loginResponseVO);
    }

    /**
     * 手机号登录
     * @param phoneLoginRequestDTO 手机号登录请求信息
     * @return 登录响应信息
     */
    @PostMapping("/phone-login")
    public Result<LoginResponseVO> phoneLogin(@RequestBody PhoneLoginRequestDTO phoneLoginRequestDTO) {
        // The phone and code checks are done by the service, and this handler adds nothing beyond
        // wrapping the result.
        LoginResponseVO loginResponseVO = userService.phoneLogin(phoneLoginRequestDTO);
        return Result.success(loginResponseVO);
    }

    /**
     * 用户注册
     * @param registerRequestDTO 注册请求信息
     * @return 是否注册成功
     */
    @PostMapping("/register")
    public Result<Boolean> register(@RequestBody RegisterRequestDTO registerRequestDTO) {
        boolean success = userService.register(registerRequestDTO);
        return Result.success(success);
    }

    /**
     * 发送验证码
     * @param sendVerificationCodeRequestDTO 发送验证码请求信息
     * @return 是否发送成功
     */
    @PostMapping("/send-verification-code")
    public Result<Boolean> sendVerificationCode(@RequestBody SendVerificationCodeRequestDTO sendVerificationCodeRequestDTO) {
        // 检查是否可以重新发送验证码
        if (!verificationCodeService.canResend(sendVerificationCodeRequestDTO.getPhone())) {
            // This is thrown rather than returned as Result.error, so control leaves the method
            // and sendVerificationCode is never reached while canResend reports false for this
            // phone.
            throw new RuntimeException("验证码发送过于频繁，请1分钟后再试");
        }
        // This line is reached only after canResend returned true. The method reports true
        // whenever sendVerificationCode returns without throwing.
        verificationCodeService.sendVerificationCode(sendVerificationCodeRequestDTO.getPhone());
        return Result.success(true);
    }

    /**
     * 通过手机号重置密码
     * @param resetPasswordRequestDTO 重置密码请求信息
     * @return 是否重置成功
     */
    @PostMapping("/reset-password-by-phone")
    public Result<Boolean> resetPasswordByPhone(@RequestBody ResetPasswordRequestDTO resetPasswordRequestDTO) {
        boolean success = userService.resetPasswordByPhone(resetPasswordRequestDTO);
        return Result.success(success);
    }

    /**
     * 刷新Token
     * @param refreshTokenRequestDTO 刷新Token请求信息
     * @return 新的登录响应信息
     */
    @PostMapping("/refresh-token")
    public Result<LoginResponseVO> refreshToken(@RequestBody RefreshTokenRequestDTO refreshTokenRequestDTO) {
        // Only the refreshToken string is taken from the body and passed on. The service builds
        // the new LoginResponseVO.
        LoginResponseVO loginResponseVO = userService.refreshToken(refreshTokenRequestDTO.getRefreshToken());
        return Result.success(loginResponseVO);
    }

    /**
     * 登出接口
     * @return 是否登出成功
     */
    @PostMapping("/logout")
    public Result<Boolean> logout() {
        // logout receives no request, token or user id from this handler.
        boolean success = userService.logout();
        return Result.success(success);
    }

    /**
     * 获取当前登录用户信息
     * @param request 请求对象
     * @return 用户信息
     */
    @GetMapping("/info")
    public Result<UserVO> getCurrentUserInfo(HttpServletRequest request) {
        // The id comes from the userId request attribute, not from the client, so this returns the
        // caller's own record. The cast assumes the attribute holds a Long.
        Long userId = (Long) request.getAttribute("userId");
        UserVO userVO = userService.getUserById(userId);
        return Result.success(userVO);
    }

    /**
     * 更新当前登录用户信息
     * @param request 请求对象
     * @param userDTO 用户信息
     * @return 是否更新成功
     */
    @PutMapping({"/update", "/info"})
    public Result<Boolean> updateCurrentUserInfo(HttpServletRequest request, @RequestBody UserDTO userDTO) {
        // Mapped to both PUT /user/update and PUT /user/info. It differs from updateUser by taking
        // the id from the request attribute and calling updateCurrentUserInfo instead.
        Long userId = (Long) request.getAttribute("userId");
        boolean success = userService.updateCurrentUserInfo(userId, userDTO);
        return Result.success(success);
    }

    /**
     * 绑定手机号
     * @param request 请求对象
     * @param bindPhoneRequestDTO 绑定手机号请求信息
     * @return 是否绑定成功
     */
    @PostMapping("/bind-phone")
    public Result<Boolean> bindPhone(HttpServletRequest request, @RequestBody BindPhoneRequestDTO bindPhoneRequestDTO) {
        Long userId = (Long) request.getAttribute("userId");
        // The binding applies to the caller's own id from the request attribute. The body carries
        // only the phone details.
        boolean success = userService.bindPhone(userId, bindPhoneRequestDTO);
        return Result.success(success);
    }

    /**
     * 绑定邮箱
     * @param request 请求对象
     * @param bindEmailRequestDTO 绑定邮箱请求信息
     * @return 是否绑定成功
     */
    @PostMapping("/bind-email")
    public Result<Boolean> bindEmail(HttpServletRequest request, @RequestBody BindEmailRequestDTO bindEmailRequestDTO) {
        Long userId = (Long) request.getAttribute("userId");
        // The binding applies to the caller's own id from the request attribute. The body carries
        // only the email details.
        boolean success = userService.bindEmail(userId, bindEmailRequestDTO);
        return Result.success(success);
    }

    /**
     * 上传头像
     * @param request 请求对象
     * @param file 上传的头像文件
     * @return 头像URL
     */
    @PostMapping("/upload-avatar")
    public Result<String> uploadAvatar(HttpServletRequest request, @RequestParam("file") MultipartFile file) {
        // One try covers the whole flow, so a failure in naming, uploading or saving the URL ends
        // up in the same catch.
        try {
            Long userId = (Long) request.getAttribute("userId");
            // 生成唯一的文件名
            String originalFilename = file.getOriginalFilename();
            // Keeps everything from the last dot onward. photo.jpg gives .jpg, a.b.png gives .png,
            // and a name with no dot gives an empty extension.
            String fileExtension = originalFilename.lastIndexOf(".") < 0 ? "" : originalFilename.substring(originalFilename.lastIndexOf("."));
            // Objects are grouped by user id and named by a random UUID, so repeat uploads never
            // overwrite one another. For user 42 and photo.jpg the key is avatar/42/<uuid>.jpg.
            String objectName = "avatar/" + userId + "/" + UUID.randomUUID().toString() + fileExtension;

            // 上传文件到MinIO
            String avatarUrl = minioService.uploadFile(file, objectName);

            // 更新用户头像
            userService.updateUserAvatar(userId, avatarUrl);

            // Reached only when both the upload and the avatar update returned without throwing. A
            // failed upload never reaches updateUserAvatar, so the stored avatar stays as it was.
            return Result.success(avatarUrl);
        } catch (Exception e) {
            // Any exception is caught and returned as Result.error carrying its message instead of
            // propagating out of the handler.
            e.printStackTrace();
            return Result.error("头像上传失败: " + e.getMessage());
        }
    }

    /**
     * 重置用户密码
     * @param request 请求对象
     * @param userId 目标用户ID
     * @return 是否重置成功
     */
    @PostMapping("/reset-password/{userId}")
    @RequirePermission("user:reset_password")
    public Result<Boolean> resetPassword(HttpServletRequest request, @PathVariable Long userId) {
        // Both the target id from the path and the acting user's id from the request attribute go
        // to the service, so it receives who reset whose password.
        Long currentUserId = (Long) request.getAttribute("userId");
        boolean success = userService.resetPassword(userId, currentUserId);
        return Result.success(success);
    }

    /**
     * 修改密码
     */
    @PutMapping("/password")
    public Result<Boolean> updatePassword(HttpServletRequest request, @RequestBody PasswordDTO passwordDTO) {
        Long userId = (Long) request.getAttribute("userId");
        // The password and verification code come from the nested PasswordDTO body and are passed
        // to the service as separate arguments.
        boolean success = userService.updatePassword(userId, passwordDTO.getPassword(), passwordDTO.getVerificationCode());
        return Result.success(success);
    }

    /**
     * 修改手机号
     */
    @PutMapping("/phone")
    public Result<Boolean> updatePhone(HttpServletRequest request, @RequestBody UpdatePhoneRequestDTO updatePhoneDTO) {
        Long userId = (Long) request.getAttribute("userId");
        // The caller's id comes from the request attribute. The new phone details come from the
        // body.
        boolean success = userService.updatePhone(userId, updatePhoneDTO);
        return Result.success(success);
    }

    /**
     * 注销账号
     * @param request 请求对象
     * @return 是否注销成功
     */
    @DeleteMapping("/deactivate")
    public Result<Boolean> deactivateAccount(HttpServletRequest request) {
        // Deactivation acts only on the caller's own account. The steps run in a fixed order: look
        // up, refuse, rename, then delete.
        Long userId = (Long) request.getAttribute("userId");

        // 获取用户信息
        UserDO userDO = userMapper.selectById(userId);
        if (userDO == null) {
            // A missing row returns an error, and nothing is renamed or deleted.
            return Result.error("用户不存在");
        }

        // 检查用户类型，防止管理员账号被注销
        if (userDO.getType() == 4) {
            // Type 4 accounts are refused here, before any rename, so they keep their account and
            // phone.
            return Result.error("管理员账号无法注销");
        }

        // 获取当前时间戳
        String timestamp = String.valueOf(System.currentTimeMillis());

        // 重命名账号和手机号
        String newAccount = userDO.getAccount() + "_deleted_" + timestamp;
        // The same timestamp suffix goes on the account and the phone, so shop01 becomes
        // shop01_deleted_ followed by the current milliseconds. A null phone stays null rather
        // than becoming null_deleted_. Once renamed, the original values no longer match any row,
        // so the availability checks above report them free.
        String newPhone = userDO.getPhone() == null ? null : userDO.getPhone() + "_deleted_" + timestamp;

        // 更新用户信息
        try {
            // Only account and phone are set on this DTO. How updateUser treats the other null
            // fields is decided in the service.
            UserDTO updateDTO = new UserDTO();
            updateDTO.setAccount(newAccount);
            updateDTO.setPhone(newPhone);
            userService.updateUser(userId, updateDTO);
        } catch (Exception e) {
            // 重命名失败时继续执行逻辑删除
            System.out.println("重命名账号和手机号失败: " + e.getMessage());
        }

        // 执行逻辑删除
        boolean success = userService.deleteUser(userId);

        // deleteUser runs even when the rename threw, so the returned flag reflects only the
        // delete.
        return Result.success(success);
    }

    /**
     * These dependencies are set once by the constructor at the bottom. userMapper is used
     * directly by the check endpoints and by deactivation, and the services are used by
     * delegation.
     */
    private final UserService userService;
    /**
     * Used only by uploadAvatar, to store the file and obtain its URL.
     */
    private final MinioService minioService;
    /**
     * Used only by sendVerificationCode, for the resend check and the send itself.
     */
    private final VerificationCodeService verificationCodeService;
    private final UserMapper userMapper;

    /**
     * 修改密码DTO
     */
    public static class PasswordDTO {
        /**
         * This is the request body for PUT /user/password. Either field may arrive null and is
         * passed on as it is.
         */
        private String password;
        private String verificationCode;
        
        public String getPassword() {
            return password;
        }
        
        public String getVerificationCode() {
            return verificationCode;
        }
        
        public void setPassword(String password) {
            this.password = password;
        }
        
        public void setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
        }
        
        /**
         * Compares both fields with null-aware equality. Calling canEqual on the other object lets
         * a subclass that overrides canEqual refuse equality with a plain PasswordDTO.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PasswordDTO)) return false;
            final PasswordDTO other = (PasswordDTO) o;
            if (!other.canEqual(this)) return false;
            final Object this$password = this.getPassword();
            final Object other$password = other.getPassword();
            if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
            final Object this$verificationCode = this.getVerificationCode();
            final Object other$verificationCode = other.getVerificationCode();
            if (this$verificationCode == null ? other$verificationCode != null : !this$verificationCode.equals(other$verificationCode)) return false;
            return true;
        }
        
        protected boolean canEqual(Object other) {
            return other instanceof PasswordDTO;
        }
        
        @Override
        public int hashCode() {
            // Mixes the fields in the same order as equals, using 43 for a null field. When both
            // fields are null the result is (1*59+43)*59+43 = 6061.
            final int PRIME = 59;
            int result = 1;
            final Object $password = this.getPassword();
            result = result * PRIME + ($password == null ? 43 : $password.hashCode());
            final Object $verificationCode = this.getVerificationCode();
            result = result * PRIME + ($verificationCode == null ? 43 : $verificationCode.hashCode());
            return result;
        }
        
        @Override
        public String toString() {
            return "UserController.PasswordDTO(password=" + this.getPassword() + ", verificationCode=" + this.getVerificationCode() + ")";
        }
    }

    /**
     * 账号可用性VO
     */
    public static class AvailabilityVO {
        /**
         * This is the response for the account and phone checks. Both fields are final and set
         * only by the constructor.
         */
        private final boolean available;
        private final String message;
        
        public AvailabilityVO(boolean available, String message) {
            this.available = available;
            this.message = message;
        }
        
        public boolean isAvailable() {
            return available;
        }
        
        public String getMessage() {
            return message;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof AvailabilityVO)) return false;
            final AvailabilityVO other = (AvailabilityVO) o;
            if (!other.canEqual(this)) return false;
            if (this.isAvailable() != other.isAvailable()) return false;
            final Object this$message = this.getMessage();
            final Object other$message = other.getMessage();
            if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
            return true;
        }
        
        protected boolean canEqual(Object other) {
            return other instanceof AvailabilityVO;
        }
        
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // A boolean contributes 79 for true and 97 for false, so available true with a null
            // message hashes to (59+79)*59+43 = 8185.
            result = result * PRIME + (this.isAvailable() ? 79 : 97);
            final Object $message = this.getMessage();
            result = result * PRIME + ($message == null ? 43 : $message.hashCode());
            return result;
        }
        
        @Override
        public String toString() {
            return "UserController.AvailabilityVO(available=" + this.isAvailable() + ", message=" + this.getMessage() + ")";
        }
    }
    
    /**
     * 登录账号可用性VO（包含昵称）
     */
    public static class LoginAccountAvailabilityVO {
        private final boolean exists;  // 账号是否存在
        private final String nickname; // 用户昵称
        private final String message;  // 提示信息
        
        /**
         * Built only by checkLoginAccountAvailability, where nickname is null whenever exists is
         * false.
         */
        public LoginAccountAvailabilityVO(boolean exists, String nickname, String message) {
            this.exists = exists;
            this.nickname = nickname;
            this.message = message;
        }
        
        public boolean isExists() {
            return exists;
        }
        
        public String getNickname() {
            return nickname;
        }
        
        public String getMessage() {
            return message;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof LoginAccountAvailabilityVO)) return false;
            final LoginAccountAvailabilityVO other = (LoginAccountAvailabilityVO) o;
            if (!other.canEqual(this)) return false;
            if (this.isExists() != other.isExists()) return false;
            final Object this$nickname = this.getNickname();
            final Object other$nickname = other.getNickname();
            if (this$nickname == null ? other$nickname != null : !this$nickname.equals(other$nickname)) return false;
            final Object this$message = this.getMessage();
            final Object other$message = other.getMessage();
            if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
            return true;
        }
        
        protected boolean canEqual(Object other) {
            return other instanceof LoginAccountAvailabilityVO;
        }
        
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // With exists false and both strings null, the hash is ((59+97)*59+43)*59+43 = 545616.
            result = result * PRIME + (this.isExists() ? 79 : 97);
            final Object $nickname = this.getNickname();
            result = result * PRIME + ($nickname == null ? 43 : $nickname.hashCode());
            final Object $message = this.getMessage();
            result = result * PRIME + ($message == null ? 43 : $message.hashCode());
            return result;
        }
        
        @Override
        public String toString() {
            return "UserController.LoginAccountAvailabilityVO(exists=" + this.isExists() + ", nickname=" + this.getNickname() + ", message=" + this.getMessage() + ")";
        }
    }
    
    /**
     * This is the only constructor and takes all four dependencies, which Spring supplies by
     * constructor injection.
     */
    public UserController(UserService userService, MinioService minioService, VerificationCodeService verificationCodeService, UserMapper userMapper) {
        this.userService = userService;
        this.minioService = minioService;
        this.verificationCodeService = verificationCodeService;
        this.userMapper = userMapper;
    }
}
