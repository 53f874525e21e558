/*
 * Reads and writes a logged-in user's data inside one Map, kept as the session attribute named by
 * the session's own id rather than as separate attributes. setAttribute wraps each value in a
 * SessionValueItem with the current time, getAttribute unwraps it, and removeAttribute deletes the
 * key. The named getters read fixed keys through getAttribute. None of these methods creates the
 * map, so until it is placed in the session, reads return null and writes and removals are
 * dropped.
 */
package com.evtetec.util;

import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.module.SessionValueItem;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Session会话相关操作<br/>
 */
public class SessionUtil {

    private static final Logger LOGGER = Logger.getLogger(SessionUtil.class);

    /**
     * private 实用类<br>
     */
    private SessionUtil() {
    }

    /**
     * 提取用户会话中的数据内容<br>
     *
     * @param session HttpSession对象。
     * @param attrKey 键，会话中数据的主键，不可为null。
     * @return 存储在HttpSession中attrKey对应的值
     */
    public static Object getAttribute(HttpSession session, String attrKey) {
        if (session == null) {
            LOGGER.error("session对象为null");
            return null;
        }

        if (attrKey == null) {
            LOGGER.error("主键为null");
            return null;
        }

        // A missing map is normal for a session without login data and returns null silently; a
        // map of the wrong type is logged as an error.
        Object mapObject = session.getAttribute(session.getId());
        if (mapObject == null) {
            return null;
        }

        if (!(mapObject instanceof Map)) {
            LOGGER.error("预期的对象不是Map类型");
            return null;
        }

        Map map = (Map) mapObject;
        Object objs = map.get(attrKey);
        if (objs == null) {
            return null;
        }

        // An entry placed in the map other than as a SessionValueItem is rejected and read as
        // null.
        if (!(objs instanceof SessionValueItem)) {
            LOGGER.error("非法的数据结构：非预期的 SessionValueItem 对象");
            return null;
        }

        SessionValueItem svi = (SessionValueItem) objs;
        return svi.getValue();
    }

    /**
     * Session对象中存放用户的信息<br>
     * <p/>
     * 要获取对应的值，<p/>
     * 请调用getAttribute(...)方法，不要直接从session对象中取。
     *
     * @param session HttpSession对象。
     * @param attrKey 键，会话中数据的主键，不可为null。
     * @param value   会话的数据值，应是可序列化的对象值。
     * @see #getAttribute(HttpSession, String)
     */
    public static void setAttribute(HttpSession session, String attrKey, Object value) {
        if (session == null) {
            return;
        }

        if (attrKey == null) {
            return;
        }

        // A null or non-serializable value only produces a warning; it is still wrapped and
        // stored.
        if (value == null) {
            LOGGER.warn("指定的值对象为null");
        }

        if (!(value instanceof Serializable)) {
            LOGGER.warn("指定的值对象不支持序列化");
        }

        Object mapObject = session.getAttribute(session.getId());
        if (mapObject == null) {
            LOGGER.error("预期的对象为null。[请确定当前用户是否已登录]");
            return;
        }

        if (!(mapObject instanceof Map)) {
            LOGGER.error("预期的对象不是Map类型");
            return;
        }

        long timeMillis = System.currentTimeMillis();
        // The timestamp records when the value was set. Each call replaces any earlier item under
        // the same key.
        SessionValueItem svi = new SessionValueItem(value, timeMillis);

        Map attributeMap = (Map) mapObject;

        /* 再重新设置回去 */
        attributeMap.put(attrKey, svi);

    }

    /**
     * 删除Session中的数据内容<br>
     *
     * @param session HttpSession对象。
     * @param attrKey 键，会话中数据的主键，不可为null。
     */
    public static void removeAttribute(HttpSession session, String attrKey) {
        if (session == null) {
            return;
        }

        if (attrKey == null) {
            return;
        }

        Object mapObject = session.getAttribute(session.getId());
        if (mapObject == null) {
            LOGGER.error("预期的对象为null。[请确定当前用户是否已登录]");
            return;
        }

        if (!(mapObject instanceof Map)) {
            LOGGER.error("预期的对象不是Map类型");
            return;
        }

        Map attributeMap = (Map) mapObject;
        attributeMap.remove(attrKey);

    }

    /**
     * 获取当前登录用户用户Id。<br>
     *
     * @param session HttpSession对象。
     */
    public static String getUserId(HttpSession session) {
        // Each getter casts the stored value to String, so a value of another type under these
        // keys throws ClassCastException; an absent key gives null.
        return (String) getAttribute(session, AppConstant.HZ_SESSION_USER_ID);
    }

    /**
     * 获取当前登录用户用户名。<br>
     *
     * @param session HttpSession对象。
     */
    public static String getUserName(HttpSession session) {
        return (String) getAttribute(session, AppConstant.HZ_SESSION_USER_NAME);
    }

    /**
     * 获取当前登录用户登录名。<br>
     *
     * @param session HttpSession对象。
     */
    public static String getLoginName(HttpSession session) {
        return (String) getAttribute(session, AppConstant.HZ_SESSION_LOGIN_NAME);
    }

    /**
     * 获取当前登录用户所属部门ID。<br>
     *
     * @param session HttpSession对象。
     */
    public static String getDeptId(HttpSession session) {
        return (String) getAttribute(session, AppConstant.HZ_SESSION_DEPT_ID);
    }

    /**
     * 获取当前登录用户所属部门名称。<br>
     *
     * @param session HttpSession对象。
     */
    public static String getDeptName(HttpSession session) {
        return (String) getAttribute(session, AppConstant.HZ_SESSION_DEPT_NAME);
    }

    /**
     * 获取当前登录用户所属系统编码。<br>
     *
     * @param session HttpSession对象。
     */
    public static String getTenantCode(HttpSession session) {
        // This getter reads the literal key "appcode" rather than an AppConstant key.
        return (String) getAttribute(session, "appcode");
    }
}
