/*
 * Keeps a process-wide registry of logged-in sessions and lets a user be forced off. It is a
 * lazily created singleton acting as an Observer: a notification from LoginAuthenticatorUtil
 * registers a session, and one from UserSessionListener unregisters it. Three synchronized
 * collections are kept in step: a list of session ids, a map from id to session, and a map from
 * login name to session. The login name comes from the per-session attribute map stored under the
 * session's own id. stopSession removes a user, invalidates the session and records its id with a
 * timestamp, so isStopSession reports it until the entry expires or is removed.
 */
package com.evtetec.util;

import com.evtetec.authority.LoginAuthenticatorUtil;
import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.listener.UserSessionListener;
import com.evtetec.log.common.LoginLogCommon;
import com.evtetec.module.SessionValueItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/***
 * 当前在线用户的工具类.<br>
 * 
 * 单例模式。<br>
 * 
 */
public class OnlineUserUtil implements Observer, Serializable
{
    private static final long serialVersionUID = 1L;
    
    /** logger */
    private static final Logger logger = Logger.getLogger(OnlineUserUtil.class);
    
    /** KEY - 请求路径参数 */
    public static final String KEY_SERVLET_PATH = "KEY_SERVLET_PATH_111";
    
    /** KEY - 客户端IP参数 */
    public static final String KEY_CLIENT_IP = "KEY_CLIENT_IP_111";
    
    /** instance */
    private static OnlineUserUtil instance = null;
    
    /** 在线用户会话Id列表 */
    private List lstOnlineSessionIds;
    
    /** 在线用户会话Id和会话对象的<映射集合> */
    private Map mapSessionIdAndSession;
    
    /** 在线用户的<映射集合>. key-登录名; value-HttpSession对象 */
    private Map mapOnlineUsers;
    
    /** 被强行踢出的用户的缓存信息 */
    private Map mapStopSessionInfo;
    
    /**
     * 被强行踢出的Session缓存信息的 <默认＞缓存时间(毫秒) 60*30*1000=1800000 毫秒（即 30 分钟）
     */
    private int maxTime2KeepStopSessionInfo = 1800000;
    
    /** 强迫退出用户时的参数 - 是 */
    private boolean FORCE_EXIT_USER_SESSION_YES = true;
    
    /** 强迫退出用户时的参数 - 否 */
    private boolean FORCE_EXIT_USER_SESSION_NO = false;
    
    /** private */
    private OnlineUserUtil()
    {
        super();
        
        this.lstOnlineSessionIds = Collections.synchronizedList(new ArrayList());
        this.mapSessionIdAndSession = Collections.synchronizedMap(new HashMap());
        this.mapOnlineUsers = Collections.synchronizedMap(new HashMap());
        
        this.mapStopSessionInfo = Collections.synchronizedMap(new HashMap(6));
        
        // Runs at the end of construction, after all four collections exist.
        initOnlineUsers();
    }
    
    /** initOnlineUsers */
    protected void initOnlineUsers()
    {
        // 具体业务系统可重写本方法，从指定来源获取在线用户信息
    }
    
    /***
     * 获得单例对象. <br>
     * 
     * @return
     */
    public static OnlineUserUtil getInstance()
    {
        if (instance != null)
        {
            return instance;
        }
        
        synchronized (OnlineUserUtil.class)
        {
            if (instance == null)
            {
                // This is double-checked creation. The unlocked test above avoids locking once the
                // instance exists, and this second test inside the lock keeps two threads from
                // both building one.
                instance = new OnlineUserUtil();
            }
        }
        
        return instance;
    }
    
    /***
     * 获取当前在线用户的会话Id的 <只读＞列表
     * 
     * @return
     */
    public List getOnlineUsers()
    {
        // Collections.unmodifiableList returns a read-only view, not a copy, so it reflects later
        // logins and logouts.
        return Collections.unmodifiableList(this.lstOnlineSessionIds);
    }
    
    /***
     * 通过会话Id获得用户会话对象 <br>
     * 
     * @param sessionId
     * @return
     */
    public HttpSession getSession(String sessionId)
    {
        if (sessionId == null)
        {
            return null;
        }
        
        return (HttpSession)this.mapSessionIdAndSession.get(sessionId);
    }
    
    /***
     * 获取在线用户数量
     * @return
     */
    public int getOnlineUserNumber()
    {
        
        // The count is of session ids, not distinct login names. A user logged in from two
        // sessions appears twice in the list but only once in the login-name map.
        return this.lstOnlineSessionIds.size();
    }
    
    /***
     * 判断指定用户是否已登录
     * 
     * @param loginName
     * @return
     */
    public boolean isLogin(String loginName)
    {
        // Only the login-name map is checked; it holds the session of the most recent login under
        // each name.
        return this.mapOnlineUsers.containsKey(loginName);
    }
    
    /***
     * 强行踢出指定登录名的用户会话<br/>
     * 
     * @param loginName
     */
    public void stopSession(String loginName)
    {
        // Expired entries are pruned only on calls to stopSession. Otherwise entries leave the
        // stop cache only through removeStopSession.
        if (!this.mapStopSessionInfo.isEmpty())
        {
            //先清理"<强迫退出＞缓存" 中的过期的会话Id。
            clearTimeoutStopSessionInfo(this.mapStopSessionInfo, this.maxTime2KeepStopSessionInfo);
        }
        
        // Because the name is removed first, the later two-argument remove in logout finds
        // nothing. The id-list and id-map entries are still removed there.
        Object objSession = this.mapOnlineUsers.remove(loginName);
        if (objSession != null)
        {
            HttpSession session = (HttpSession)objSession;
            
            try
            {
                Long longCurrentMillis = new Long(System.currentTimeMillis());
                // The id is recorded before logout runs, so it stays marked as stopped even if
                // logout throws. For example, the servlet API throws when invalidate is called on
                // a session that is already invalid.
                this.mapStopSessionInfo.put(session.getId(), longCurrentMillis);
                logout(session, FORCE_EXIT_USER_SESSION_YES);
            }
            catch (Exception ex)
            {
                if (logger.isInfoEnabled())
                {
                    logger.info("请检查是否部署用户会话状态监听程序。");
                }
                
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * 被强行踢出用户的会话Id是否包含在 <缓存Map＞中<br/>
     * 
     * @param sessionId
     * @return
     */
    public boolean isStopSession(String sessionId)
    {
        return this.mapStopSessionInfo.containsKey(sessionId);
    }
    
    /**
     * 在缓存Map中移除指定的会话Id<br/>
     * 
     * @param sessionId 登录系统用户的会话Id。<br/>
     */
    public void removeStopSession(String sessionId)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("sessionId: " + sessionId);
        }
        
        this.mapStopSessionInfo.remove(sessionId);
    }
    
    /**
     * Dispatch depends on the notifier's type. LoginAuthenticatorUtil means login, and
     * UserSessionListener means an ordinary logout without invalidation. A null or non-session
     * argument is logged and ignored.
     */
    public void update(Observable observable, Object arg)
    {
        if (observable == null)
        {
            logger.error("Invalid Observable : null");
            
            return;
        }
        
        if (arg == null)
        {
            logger.error("Invalid Object : null");
            
            return;
        }
        
        if (!(arg instanceof HttpSession))
        {
            logger.error("Invalid Object type : " + arg.getClass().getName());
            
            return;
        }
        
        Object obj = observable;
        HttpSession session = (HttpSession)arg;
        
        if (obj instanceof LoginAuthenticatorUtil)
        {
            //登录
            login(session);
        }
        else if (obj instanceof UserSessionListener)
        {
            //退出
            logout(session, FORCE_EXIT_USER_SESSION_NO);
        }
        else
        {
            logger.error("Invalid Observable : " + observable.getClass().getName());
        }
    }
    
    /**
     * 添加一条记录至会话Id、用户会话、在线用户中。<br/>
     * 
     * @param session
     */
    private void login(HttpSession session)
    {
        String sessionId = session.getId();
        // The per-session map sits under an attribute named by the session id. It must already
        // hold a SessionValueItem for the login name when the login notification arrives.
        Map mapSessionInfo = (Map)session.getAttribute(sessionId);
        SessionValueItem svi =
            (SessionValueItem)mapSessionInfo.get(AppConstant.HZ_SESSION_LOGIN_NAME);
        String loginName = (String)svi.getValue();
        
        //session,sessionid,logname 一一对应
        this.lstOnlineSessionIds.add(sessionId);
        this.mapSessionIdAndSession.put(sessionId, session);
        this.mapOnlineUsers.put(loginName, session);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("登录用户：" + loginName + "  SessionId: " + sessionId);
        }
        
        //日志记录,登录成功
        LoginLogCommon.saveLoginLogSuccess(mapSessionInfo);
    }
    
    /***
     * 退出
     * 
     * @param session HttpSession
     */
    public void logout(HttpSession session)
    {
        logout(session, FORCE_EXIT_USER_SESSION_NO);
    }
    
    /**
     * 注销，退出，在线用户管理<br/>
     * 
     * @param session
     * @param isForceOut 是否"强迫用户下线"。<br/>
     *            如果值为true，则除了完成本方法中常规的功能外，强制用户下线（invalidate）<br/>
     *            通常在管理员强迫其退出系统时值为true；否则值为false <br/>
     */
    private void logout(HttpSession session, boolean isForceOut)
    {
        if (session == null)
        {
            return;
        }
        
        String sessionId = session.getId();
        if (sessionId == null)
        {
            logger.warn("The sessionId is null");
            
            return;
        }
        
        // A session that never went through login, or was already logged out, stops here, so
        // repeating logout has no further effect. The removals below happen before invalidate, so
        // any logout triggered during invalidation also returns at this check.
        if (!this.mapSessionIdAndSession.containsKey(sessionId))
        {
            logger.debug("[" + sessionId + "] The session object is not into the online-user-list");
            
            return;
        }
        
        Object mapObject = session.getAttribute(sessionId);
        if (mapObject == null)
        {
            logger.debug("[" + sessionId + "] The mapObject is null");
            
            return;
        }
        
        if (!(mapObject instanceof Map))
        {
            logger.error("[" + sessionId + "] The object isn't a java.util.Map type. object: "
                + mapObject.getClass().getName());
            
            return;
        }
        
        Map mapSessionInfo = (Map)mapObject;
        SessionValueItem svi =
            (SessionValueItem)mapSessionInfo.get(AppConstant.HZ_SESSION_LOGIN_NAME);
        String loginName = (String)svi.getValue();
        
        boolean isRemoved = this.lstOnlineSessionIds.remove(sessionId);
        this.mapSessionIdAndSession.remove(sessionId);
        // Map.remove(key, value) deletes the name only while it still maps to this session.
        this.mapOnlineUsers.remove(loginName, session); // 同一用户较新的会话仍在线
        
        // When the id was missing from the list, the session is not invalidated, no logout log is
        // written and its attribute map is kept.
        if (!isRemoved)
        {
            logger.error("[" + sessionId + "] Failed to remove session object from the online-user-list");
        }
        else
        {
            if (isForceOut)
            {
                /* 使会话失效 */
                session.invalidate();
                
                if (logger.isDebugEnabled())
                {
                    logger.debug("强迫退出用户：" + loginName + "  SessionId: " + sessionId);
                }
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("退出用户：" + loginName + "  SessionId: " + sessionId);
                }
            }
            
            //日志记录
            LoginLogCommon.saveLogoutLog(mapSessionInfo);
            
            // The map is cleared only after the logout log has been written from it. Afterwards,
            // SessionUtil reads on this session find no values.
            mapSessionInfo.clear();
        }
    }
    
    /**
     * 清理过期的<<被强迫下线>>缓存的用户的会话id。<br>
     * 
     * @param mapStopSessionInfo <强迫下线＞缓存信息。<br>
     *            非null的java.util.Map集合。<br>
     * @param maxKeepMillis 缓存的最大的生存时间(ms)。<br>
     *            取值范围：整数。<br>
     */
    private void clearTimeoutStopSessionInfo(Map mapStopSessionInfo, int maxKeepMillis)
    {
        // An entry is dropped only when its age is strictly greater than the limit. Stored at
        // 1,000,000 ms and checked at 2,800,001 ms, its age of 1,800,001 exceeds 1,800,000, so it
        // goes; checked at 2,800,000 it stays. Removal goes through the key-set iterator, so the
        // map changes without a ConcurrentModificationException.
        long currentMillis = System.currentTimeMillis();
        
        // Both branches prune the same way; the debug branch also numbers and logs each removed id
        // and reports the total.
        if (logger.isDebugEnabled())
        {
            logger.debug("[START] 清理强迫退出时缓存的会话Id：");
            
            int idx = 0;
            for (Iterator it = mapStopSessionInfo.keySet().iterator(); it.hasNext();)
            {
                String sessionId = (String)it.next();
                Long time = (Long)mapStopSessionInfo.get(sessionId);
                
                /*清理过期的数据*/
                if (currentMillis - time > maxKeepMillis)
                {
                    it.remove();
                    
                    logger.debug("    " + (++idx) + ". timeout stop sessionId: " + sessionId);
                }
            }
            
            if (idx > 0)
            {
                logger.debug("[ END ] 共清理了 " + idx + " 个强迫退出时缓存的会话Id。");
            }
            else
            {
                logger.debug("[ END ] 清理强迫退出时缓存的会话Id：结束。");
            }
        }
        else
        {
            for (Iterator it = mapStopSessionInfo.keySet().iterator(); it.hasNext();)
            {
                String sessionId = (String)it.next();
                Long time = (Long)mapStopSessionInfo.get(sessionId);
                
                if (currentMillis - time > maxKeepMillis)
                {
                    it.remove();
                }
            }
        }
    }
    
}
