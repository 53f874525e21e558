/*
 * Checks a login name and password against a TO_HORIZON_USER row and, on a match, starts a fresh
 * session holding the user's details. login reads the row joined with its department, then hands
 * the password to matches, which derives a PBKDF2 hash from the stored salt and compares it with
 * the stored hash. On success it stores a map of SessionValueItem entries under the session id and
 * notifies the registered observer with that session. A single shared instance serves every
 * caller, so notification runs under its monitor.
 */
package com.evtetec.authority;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.OnlineUserUtil;

/**
 * stand-in: 代替平台的登录认证(平台的用户库不在本工程中)。
 * 按 TO_HORIZON_USER 表(login_name, password)核对登录名和密码(password 中为加盐的 PBKDF2 散列: base64 的 salt$hash); 成功后在会话中以会话 Id 为键保存
 * SessionValueItem 的 Map (HZ_SESSION_USER_ID、_USER_NAME、_LOGIN_NAME、_DEPT_ID、_DEPT_NAME 和租户 appcode),
 * 并以该 HttpSession 通知观察者 OnlineUserUtil。
 */
public class LoginAuthenticatorUtil extends Observable {
    private static final Logger logger = Logger.getLogger(LoginAuthenticatorUtil.class);

    /**
     * Eager singleton whose constructor registers OnlineUserUtil as observer, so every successful
     * login through getInstance reaches it.
     */
    private static final LoginAuthenticatorUtil instance = new LoginAuthenticatorUtil();

    private LoginAuthenticatorUtil() {
        addObserver(OnlineUserUtil.getInstance());
    }

    public static LoginAuthenticatorUtil getInstance() {
        return instance;
    }

    /**
     * 登录
     * @return 成功时为 null, 否则为提示信息
     */
    public String login(HttpServletRequest request, String loginName, String password) {
        List params = new ArrayList(1);
        params.add(loginName);
        Map user = Access.getSingleMap("select u.id, u.name, u.login_name, u.password, u.dept_id, d.dept_name"
            + " from TO_HORIZON_USER u left join TO_HORIZON_dept d on d.id = u.dept_id where u.login_name = ?", params);
        // No row, a null password and a wrong password all give the same message, so the reply
        // does not tell which one failed.
        if (user == null || password == null || !matches(password, (String) user.get("password"))) {
            logger.info("登录失败: " + loginName);
            return "登录名或密码错误。";
        }
        // The session from before login is invalidated and a new one created, so the signed-in
        // user gets a session id that was not issued before login.
        HttpSession old = request.getSession(false);
        if (old != null) {
            old.invalidate();
        }
        HttpSession session = request.getSession(true);
        // One timestamp shared by every item stored for this login.
        long now = System.currentTimeMillis();
        Map map = new HashMap();
        map.put(AppConstant.HZ_SESSION_USER_ID, new SessionValueItem(user.get("id"), now));
        map.put(AppConstant.HZ_SESSION_USER_NAME, new SessionValueItem(user.get("name"), now));
        map.put(AppConstant.HZ_SESSION_LOGIN_NAME, new SessionValueItem(user.get("login_name"), now));
        map.put(AppConstant.HZ_SESSION_DEPT_ID, new SessionValueItem(user.get("dept_id"), now));
        map.put(AppConstant.HZ_SESSION_DEPT_NAME, new SessionValueItem(user.get("dept_name"), now));
        // 租户(appcode): 平台登录时设定; 此处为默认数据库连接的标识(表结构中种下的租户)
        map.put("appcode", new SessionValueItem(DBConfigInfoHelper.getDefaultDatabaseIdentifier(), now));
        map.put(OnlineUserUtil.KEY_CLIENT_IP, new SessionValueItem(request.getRemoteAddr(), now));
        // The map is keyed by the session's own id, so readers must look it up with
        // session.getId().
        session.setAttribute(session.getId(), map);
        // Observable notifies only while the changed flag is set and clears it when it does.
        // Running both calls under the instance lock stops two concurrent logins from interleaving
        // so that the second notification finds the flag already cleared and is skipped.
        synchronized (this) {
            setChanged();
            notifyObservers(session);
        }
        return null;
    }

    /** 密码与保存的散列(salt$hash, PBKDF2WithHmacSHA256)是否相符 */
    private static boolean matches(String password, String stored) {
        try {
            // The stored value must be base64 salt, '$', base64 hash. parts[0] is the salt and
            // parts[1] the expected hash.
            String[] parts = stored.split("\\$");
            // The iteration count (100000) and key length (256 bits) must equal those used when
            // the hash was stored, otherwise no password can match.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                password.toCharArray(), Base64.getDecoder().decode(parts[0]), 100000, 256)).getEncoded();
            return MessageDigest.isEqual(hash, Base64.getDecoder().decode(parts[1]));
        } catch (Exception ex) {
            return false;
        }
    }
}
