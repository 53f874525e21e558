/*
 * Turns servlet session expiry into an observer notification. The constructor registers the
 * OnlineUserUtil singleton, and each destroyed session is passed to it as the argument; session
 * creation does nothing.
 */
package com.evtetec.listener;

import java.util.Observable;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import com.evtetec.util.OnlineUserUtil;

/**
 * 用户会话监听器: 会话结束时通知 OnlineUserUtil(观察者)该用户退出
 */
public class UserSessionListener extends Observable implements HttpSessionListener {

    public UserSessionListener() {
        addObserver(OnlineUserUtil.getInstance());
    }

    public void sessionCreated(HttpSessionEvent se) {
    }

    public void sessionDestroyed(HttpSessionEvent se) {
        synchronized (this) {
            // notifyObservers skips all observers unless the changed flag is set, so this call
            // must come first, inside the same lock.
            setChanged();
            notifyObservers(se.getSession());
        }
    }
}
