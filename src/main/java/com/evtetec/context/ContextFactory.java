/*
 * Gives each thread one context object, created on first lookup by reflectively instantiating the
 * class named as the default context in the system configuration; getContext and getContextSetter
 * return that same object through its two interfaces. The ThreadLocal is only created in update,
 * so that observer callback must run before the first lookup, and each later update makes every
 * thread build a new context.
 */
package com.evtetec.context;

import com.evtetec.config.SystemConfigInfoFactory;
import com.evtetec.config.info.SystemConfigInfo;
import com.evtetec.exception.HorizonException;

import java.util.Observable;
import java.util.Observer;

public class ContextFactory implements Observer {

	private static ContextFactory INSTANCE = new ContextFactory();

	private static ThreadLocal threadLocalAbstractContext;

	private ContextFactory() {
	}

	static ContextFactory getInstance() {
		return INSTANCE;
	}

	public static Context getContext() {
		return getAbstractContext();
	}

	static ContextSetter getContextSetter() {
		return getAbstractContext();
	}

	private static AbstractContext getAbstractContext() {
		AbstractContext context = (AbstractContext) threadLocalAbstractContext
				.get();
		if (context == null) {
			context = getNewContext();
			threadLocalAbstractContext.set(context);
		}
		return context;
	}

	/**
	 * A missing class, failed instantiation or a class not extending AbstractContext prints the
	 * stack trace and returns null, so the thread stores null and retries on its next call.
	 */
	private static AbstractContext getNewContext() {
		SystemConfigInfo sci = SystemConfigInfoFactory.getSystemConfigInfo();
		String contextClass = sci.getDefaultContext();

		AbstractContext context = null;
		try {
			Object obj = Class.forName(contextClass).newInstance();
			if (!(obj instanceof AbstractContext)) {
				throw new HorizonException("系统配置文件中所配置的上下文类未继承自"
						+ AbstractContext.class.getName() + "，类名: "
						+ contextClass);
			}
			context = (AbstractContext) obj;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return context;
	}

	public void update(Observable o, Object arg) {
		threadLocalAbstractContext = new ThreadLocal();
	}

}
