/*
 * Tracks one task's progress: a total and a completed count, a status text, an abort flag, a poll
 * counter, free-form parameters and several timestamps. Most mutators also refresh the last-active
 * time. Two timestamps, each with its own hold limit, let package code decide when an entry has
 * stayed too long in the queued or the removed queue. Status text is stored after convertToUTF8,
 * so getProgressText returns the re-decoded form rather than the string that was passed in.
 */
package com.evtetec.components.progress;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 进度信息对象。
 * 
 */
public class ProgressInfo {
	/**
	 * 默认已删除队列中进度信息最大保持时间。默认值为300000，单位：毫秒
	 */
	private static int DEFAULT_MAX_HOLD_TIME_IN_REMOVED_QUEUE = 300000;
	/**
	 * 默认缓存队列中进度信息最大保持时间。默认值为3600000，单位：毫秒
	 */
	private static int DEFAULT_MAX_HOLD_TIME_IN_QUEUED_PROGRESS_INFO = 3600000;

	/**
	 * 进度信息ADD到已删除队列的时间戳
	 */
	private long removedMillis;
	/**
	 * 已删除队列中进度信息最大保持时间
	 */
	private int maxHoldTimeInRemovedQueue;
	/**
	 * 进度信息ADD到缓存队列的时间戳
	 */
	private long queuedMillis;
	/**
	 * 缓存队列中进度信息最大保持时间
	 */
	private int maxHoldTimeInQueuedProgressInfo;
	/**
	 * 开始执行时间
	 */
	private long startMillis = System.currentTimeMillis();
	/**
	 * 最后修改时间。<br>
	 * 激活时间
	 */
	private long lastActiveMillis = startMillis;
	/**
	 * 是否中止业务执行:<br>
	 * true：中止进度信息对应的业务；<br>
	 * false：不中止业务。
	 */
	private boolean isAborted;
	/**
	 * 请求次数
	 */
	private int requestTimes = 0;
	/**
	 * 总进度
	 */
	private int totalProgress = 1;
	/**
	 * 已执行进度
	 */
	private int progress = 0;
	/**
	 * 进度说明文字
	 */
	private String progressText;
	/**
	 * 进度信息内部对象。
	 */
	private Map mapParameter;
	/**
	 * 空字符串
	 */
	private static String EMPTY_STRING = "";

	/**
	 * 默认构造方法
	 */
	ProgressInfo() {
		// Hold limits start at the defaults: 300000 ms (five minutes) for the removed queue and
		// 3600000 ms (one hour) for the queued one.
		this.isAborted = false;
		this.mapParameter = new HashMap();
		maxHoldTimeInRemovedQueue = DEFAULT_MAX_HOLD_TIME_IN_REMOVED_QUEUE;
		maxHoldTimeInQueuedProgressInfo = DEFAULT_MAX_HOLD_TIME_IN_QUEUED_PROGRESS_INFO;
	}

	/**
	 * 获取开始执行时间
	 * 
	 * @return 开始执行时间
	 */
	public long getStartMillis() {
		return this.startMillis;
	}

	/**
	 * 获取执行当前任务已消耗毫秒数。
	 * <p>当前时间减去开始执行时间。
	 * 
	 * @return 执行任务已消耗毫秒数。
	 */
	public long getCostMillis() {
		return System.currentTimeMillis() - this.startMillis;
	}

	/**
	 * 减少总进度数量
	 * 
	 * @param totalProgress
	 *            需要减少的总进度数量
	 */
	public void decreaseTotalProgress(int totalProgress) {
		// Subtracting at least the whole total sets it to 0, e.g. total 5 minus 7 gives 0;
		// progress is not adjusted here.
		if (this.totalProgress > totalProgress) {
			this.totalProgress -= totalProgress;
		} else {
			this.totalProgress = 0;
		}
		this.setLastActiveMillis();

	}

	/**
	 * 增加一个总进度
	 */
	public void increaseTotalProgress() {
		this.totalProgress++;
		this.setLastActiveMillis();
	}

	/**
	 * 增加指定数量的总进度
	 * 
	 * @param totalProgress
	 *            指定数量的总进度
	 */
	public void increaseTotalProgress(int totalProgress) {
		// A negative argument can lower the total, but never below 1, e.g. total 5 plus -10 gives
		// 1.
		this.totalProgress += totalProgress;
		if (this.totalProgress < 1) {
			this.totalProgress = 1;
		}
		this.setLastActiveMillis();
	}

	/**
	 * 获取总进度
	 * 
	 * @return 总进度
	 */
	public int getTotalProgress() {
		return totalProgress;
	}

	/**
	 * 设置总进度
	 * 
	 * @param totalProgress
	 *            总进度
	 */
	public void setTotalProgress(int totalProgress) {
		// Values below 1 are ignored, and the total is never set below the current progress, e.g.
		// progress 8 with a requested total of 5 gives a total of 8.
		if (totalProgress < 1) {
			return;
		}

		if (totalProgress < this.progress) {
			this.totalProgress = this.progress;
		} else {
			this.totalProgress = totalProgress;
		}

		this.setLastActiveMillis();
	}

	/**
	 * 获取已执行进度
	 * 
	 * @return 获取已执行进度
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 增加一个已执行进度
	 */
	public void increaseProgress() {
		this.progress++;
		// Progress stops at the total, e.g. with total 3 a fourth call leaves progress at 3.
		if (this.progress > this.totalProgress) {
			this.progress = this.totalProgress;
		}
		this.setLastActiveMillis();
	}

	/**
	 * 设置已执行进度
	 * 
	 * @param progress
	 *            执行进度
	 */
	public void setProgress(int progress) {
		// Only negative values are ignored; a value above the total is kept as it is, and
		// ProgressInfoServlet treats that as finished.
		if (progress < 0) {
			return;
		}

		this.progress = progress;

		this.setLastActiveMillis();
	}

	/**
	 * 获取进度说明文字
	 * 
	 * @return 进度说明文字
	 */
	public String getProgressText() {
		// Once aborted, any earlier text is overwritten with the converted abort message, so that
		// text stays even if the flag is later cleared.
		if (isAborted) {
			progressText = convertToUTF8("中止执行");
		}
		if (progressText != null) {
			return progressText;
		}
		return EMPTY_STRING;
	}

	/**
	 * 获取当前任务是否需要中止。
	 * 
	 * @return <code>true</code> - 需要中止；<br>
	 *         <code>false</code> - 不需要中止。
	 */
	public boolean isAborted() {
		return this.isAborted;
	}

	/**
	 * 设置是否需要中止当前任务。
	 * 
	 * @param isAborted
	 *            <code>true</code>表示当前任务需要中止；<br>
	 *            <code>false</code>表示当前任务可以继续执行。
	 */
	void setAborted(boolean isAborted) {
		this.isAborted = isAborted;

		this.setLastActiveMillis();
	}

	/**
	 * 将文字的UTF-8字节按ISO-8859-1重新解码。
	 * 
	 * @param msg
	 *            原文字
	 * @return 转换后的文字；转换失败时返回原文字
	 */
	static String convertToUTF8(String msg) {
		try {
			// Each UTF-8 byte becomes one ISO-8859-1 character, e.g. a Chinese character of three
			// UTF-8 bytes turns into three characters; an ISO-8859-1 writer then outputs the
			// original UTF-8 bytes. Both charsets are required on every Java platform, so the
			// catch is not expected to run.
			String newMsg = new String(msg.getBytes("UTF-8"), "ISO-8859-1");
			return newMsg;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 设置进度说明文字
	 * 
	 * @param progressText
	 *            进度说明文字
	 */
	public void setProgressText(String progressText) {
		this.progressText = convertToUTF8(progressText);

		this.setLastActiveMillis();
	}

	/**
	 * 设置已删除队列中进度信息的最大保持时间
	 * 
	 * @param maxHoldTimeInRemovedQueue
	 *            已删除队列中进度信息的最大保持时间
	 */
	public void setMaxHoldTimeInRemovedQueue(int maxHoldTimeInRemovedQueue) {
		if (maxHoldTimeInRemovedQueue < 0) {
			// A negative limit is only reported and is still stored; any non-negative elapsed time
			// then exceeds it, so isTimeout4RemovedQueue returns true at once.
			System.out.println("[ERROR][A] 非法的(已删除队列)最大保持时间: " + maxHoldTimeInRemovedQueue);
		}
		this.maxHoldTimeInRemovedQueue = maxHoldTimeInRemovedQueue;
		this.setLastActiveMillis();
	}

	/**
	 * 设置缓存队列中进度信息的最大保持时间
	 * 
	 * @param maxHoldTimeInQueuedProgressInfo
	 *            缓存队列中进度信息的最大保持时间
	 */
	public void setMaxHoldTimeInQueuedProgressInfo(int maxHoldTimeInQueuedProgressInfo) {
		if (maxHoldTimeInQueuedProgressInfo < 0) {
			// As with the removed queue, a negative limit is stored after the message, and the
			// queued timeout check then passes for any non-negative elapsed time.
			System.out.println("[ERROR][B] 非法的最大保持时间: " + maxHoldTimeInQueuedProgressInfo);
		}
		this.maxHoldTimeInQueuedProgressInfo = maxHoldTimeInQueuedProgressInfo;
		this.setLastActiveMillis();
	}

	/**
	 * 获取最后激活时间。
	 * 
	 * @return 最后激活时间
	 */
	long getLastActiveMillis() {
		return lastActiveMillis;
	}

	/**
	 * 设置最后一次激活时间为当前时间
	 */
	void setLastActiveMillis() {
		lastActiveMillis = System.currentTimeMillis();
	}

	/**
	 * 获取请求次数
	 * 
	 * @return 请求次数
	 */
	public int getRequestTimes() {
		return requestTimes;
	}

	/**
	 * 增加请求次数。
	 */
	void increaseRequestTimes() {
		// Unlike most mutators, this does not refresh the last-active time.
		this.requestTimes++;
	}

	/**
	 * 保存指定的参数。
	 * 
	 * @param key
	 *            参数名称
	 * @param value
	 *            参数值对象
	 * @return 原参数值对象；参数名称为null时返回null
	 */
	public Object put(Object key, Object value) {
		if (key == null) {
			return null;
		}

		// Removing first returns the previous value for this key, and that value is passed back; a
		// null key is never stored.
		Object oldValue = remove(key);

		this.mapParameter.put(key, value);

		return oldValue;
	}

	/**
	 * 获取指定参数对象。
	 * 
	 * @param key
	 *            参数名称
	 * @return 参数值对象
	 */
	public Object get(Object key) {
		return this.mapParameter.get(key);
	}

	/**
	 * 删除指定参数对象。
	 * 
	 * @param key
	 *            参数名称
	 * @return 原参数值对象
	 */
	public Object remove(Object key) {
		return this.mapParameter.remove(key);
	}

	/**
	 * 判断当前进度是否在已删除队列中已经过多久时间。<br>
	 * 根据情况，确认是否移除本进度。<br>
	 * 
	 * @return <code>true</code> - 在已删除队列中超过合理时间；<br>
	 *         <code>false</code> - 在已删除队列中可继续保持。
	 */
	boolean isTimeout4RemovedQueue() {
		// Only an elapsed time strictly above the limit counts as a timeout. Before
		// time4RemovedProgressInfo is called, removedMillis is 0, so the elapsed time is the whole
		// current clock value and the check returns true.
		long heldMillis = System.currentTimeMillis() - this.removedMillis;
		if (heldMillis > maxHoldTimeInRemovedQueue) {
			return true;
		}

		return false;
	}

	/**
	 * 判断当前进度是否在缓存队列中已经过多久时间。<br>
	 * 根据情况，确认是否移除本进度
	 * 
	 * @return <code>true</code> - 进度信息在缓存队列中超过合理时间；<br>
	 *         <code>false</code> - 进度信息在缓存队列中可继续保持。
	 */
	boolean isTimeout4QueuedProgressInfo() {
		// The same rule applies to the time set by time4QueuedProgressInfo, e.g. with the default
		// 3600000 ms, an entry queued 3600001 ms ago has timed out.
		long heldMillis = System.currentTimeMillis() - this.queuedMillis;
		if (heldMillis > maxHoldTimeInQueuedProgressInfo) {
			return true;
		}

		return false;
	}

	/**
	 * 设置移除当前进度信息时间。
	 */
	void time4RemovedProgressInfo() {
		this.removedMillis = System.currentTimeMillis();
	}

	/**
	 * 设置将当前进度信息添加到缓存时间。
	 */
	void time4QueuedProgressInfo() {
		this.queuedMillis = System.currentTimeMillis();
	}

}
