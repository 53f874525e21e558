package com.evtetec.task.schedule;

import java.util.TimerTask;

import org.apache.log4j.Logger;

import com.evtetec.db.DBConfigInfoHelper;

/**
 * 定时任务基类
 *  [功能说明] 由 java.util.Timer 调度, 每次运行以默认数据库标识调用 execute
 */
public abstract class AbstractEntityTask extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(AbstractEntityTask.class);

	/**
	 * 执行任务
	 * @param identifier 数据库标识
	 * @return 成功返回 true
	 */
	public abstract boolean execute(String identifier);

	public void run() {
		try {
			if (!execute(DBConfigInfoHelper.getDefaultDatabaseIdentifier())) {
				LOGGER.error("定时任务执行失败：" + getClass().getName());
			}
		} catch (RuntimeException e) {
			// 异常不抛给 Timer, 否则后续周期不再执行
			LOGGER.error("定时任务执行异常：" + getClass().getName(), e);
		}
	}
}
