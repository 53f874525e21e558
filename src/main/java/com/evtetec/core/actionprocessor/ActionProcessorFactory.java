/*
 * Holds the one ActionProcessor the system uses, built by reflection from the processor class name
 * in the system configuration. The factory instance is created eagerly in a static block. The
 * processor itself is built only when update runs as an observer, so getActionProcessor returns
 * null until the first notification. Each later notification rebuilds the processor from the
 * current configuration.
 */
package com.evtetec.core.actionprocessor;

import com.evtetec.config.SystemConfigInfoFactory;
import com.evtetec.config.info.SystemConfigInfo;
import com.evtetec.exception.HorizonException;

import java.util.Observable;
import java.util.Observer;

public class ActionProcessorFactory implements Observer
{
    private static ActionProcessorFactory INSTANCE;
    static
    {
        INSTANCE = new ActionProcessorFactory();
    }

    private ActionProcessorFactory()
    {

    }
    public static ActionProcessorFactory getInstance()
    {
        return INSTANCE;
    }
    public ActionProcessor getActionProcessor()
    {
        return actionProcessor;
    }

    private ActionProcessor actionProcessor;

    private ActionProcessor newActionProcessor()
    {
        SystemConfigInfo sci = SystemConfigInfoFactory.getSystemConfigInfo();
        String processName = sci.getActionProcessor();
        Object obj = null;
        try
        {
            // Loading and instantiation problems, such as an unknown class or no public
            // no-argument constructor, are reported as HorizonException with the original message.
            obj = Class.forName(processName).newInstance();
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
            throw new HorizonException(ex.getMessage());
        }

        // The class was created but does not implement ActionProcessor, so it is rejected with a
        // message naming both the interface and the configured class.
        if (!(obj instanceof ActionProcessor))
        {
            String msg = "所配置的Action处理类未实现 " + ActionProcessor.class.getName() +
                " 接口：" + processName;
            throw new HorizonException(msg);
        }

        return (ActionProcessor) obj;
    }

    public void update(Observable o, Object arg)
    {
        actionProcessor = newActionProcessor();
    }

}
