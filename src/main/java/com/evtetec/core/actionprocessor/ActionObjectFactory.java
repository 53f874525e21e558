/*
 * Creates action objects by class name through reflection and keeps one cached instance per class
 * name for singleton requests. init replaces the cache with an empty map, and update calls init,
 * so each notification drops every cached singleton. init must run before the first singleton
 * request, because until then the map field is null.
 */
package com.evtetec.core.actionprocessor;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ActionObjectFactory implements Observer
{
    private static Map singletonActionObjectContainer;
    public static synchronized void init()
    {
        singletonActionObjectContainer =
            new HashMap();
    }

    /**
     * Singleton requests reuse the cached object for that exact class name string. Other requests
     * get a fresh instance on each call, which needs a public no-argument constructor.
     */
    public static synchronized Object getActionObject(String actionClass, boolean isSingleton) throws Exception
    {
        Object actionObject;
        if(isSingleton)
        {
            actionObject = singletonActionObjectContainer.get(actionClass);
            if(actionObject == null)
            {
                Class newClass = Class.forName(actionClass);
                actionObject = newClass.newInstance();
                singletonActionObjectContainer.put(actionClass, actionObject);
            }
        }
        else
        {
            Class newClass = Class.forName(actionClass);
            actionObject = newClass.newInstance();
        }
        return actionObject;
    }

    public void update(Observable o, Object arg)
    {
        init();
    }
}
