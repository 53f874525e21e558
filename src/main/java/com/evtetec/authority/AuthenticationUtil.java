/*
 * Checks permissions by counting matching rows through Access.getRsCount with bound parameters;
 * any count above zero means granted. One check joins a user's role links to role codes. The other
 * looks up the current session user's grant for one resource id.
 */
package com.evtetec.authority;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.evtetec.db.Access;
import com.evtetec.util.SessionUtil;

/**
 * stand-in: 代替平台的角色和权限库(不在本工程中)。
 * 角色: TP_HORIZON_role(ID, ROLE_CODE) 与用户角色 TP_HORIZON_user_role(USER_ID, ROLE_ID);
 * 权限: TP_HORIZON_User(USER_ID, RES_ID), 即 OracleDiaect 示例查询中用户对 TP_HORIZON_resource 的授权表。
 */
public class AuthenticationUtil {

    /** 用户是否拥有指定编码的角色 */
    public static boolean validateUserRole(String userId, String roleCode) {
        List params = new ArrayList(2);
        params.add(userId);
        params.add(roleCode);
        return Access.getRsCount("select ur.USER_ID from TP_HORIZON_user_role ur, TP_HORIZON_role r"
            + " where ur.ROLE_ID = r.ID and ur.USER_ID = ? and r.ROLE_CODE = ?", params) > 0;
    }

    /** 当前登录用户是否拥有指定的资源 */
    public static boolean validateResId(HttpServletRequest request, String resId) {
        List params = new ArrayList(2);
        // getSession(false) never creates a session, so the user id can only come from a session
        // that already exists.
        params.add(SessionUtil.getUserId(request.getSession(false)));
        params.add(resId);
        return Access.getRsCount("select au.RES_ID from TP_HORIZON_User au where au.USER_ID = ? and au.RES_ID = ?",
            params) > 0;
    }
}
