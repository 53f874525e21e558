/*
 * Keeps progress objects in two static concurrent maps, both keyed by functionType, "_" and
 * sessionId: an active map and a map of removed entries. putProgressInfo first purges timed-out
 * active entries, then stamps the object and stores it. removeProgressInfo moves an entry from the
 * active map into the removed map with a removal stamp, so pollers can still read it for a while.
 * A second remove for the same key drops it from the removed map. getProgressInfo looks in the
 * active map first and then in the removed one; the timeout checks themselves live in
 * ProgressInfo.
 */
package com.evtetec.components.progress;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ProgressInfoUtil {

	private static Logger LOGGER = Logger.getLogger(ProgressInfoUtil.class);

	/**
	 * Active entries, filled only by putProgressInfo; ConcurrentHashMap lets the purge loops
	 * remove through an iterator while other threads put or remove, without
	 * ConcurrentModificationException.
	 */
	private static Map mapUserProgrssInfo = new ConcurrentHashMap();

	/**
	 * Entries moved here by removeProgressInfo stay readable through getProgressInfo until they
	 * time out or are removed a second time.
	 */
	private static Map mapRemovedUserProgrssInfo = new ConcurrentHashMap();

	/**
	 * The debug messages split keys on this and take element 0, which is the whole functionType
	 * only when functionType itself holds no "_".
	 */
	private static String SPLITOR = "_";

	private ProgressInfoUtil() {
	}
	
	private static void debug(String msg) {
		LOGGER.debug(msg);
	}

	/**
	 * 创建新的进度信息对象。
	 * 
	 * @return ProgressInfo
	 */
	public static ProgressInfo newProgressInfo() {
		return new ProgressInfo();
	}

	/**
	 * 根据SessionId和functionType得到进度信息对象。
	 * 
	 * @param sessionId
	 * @param functionType
	 * @return ProgressInfo
	 */
	public static ProgressInfo getProgressInfo(String sessionId,
			String functionType) {
		String key = getKey(sessionId, functionType);
		Object obj = mapUserProgrssInfo.get(key);
		if (obj == null) {
			// Falling back to the removed map lets a caller that polls just after removal still
			// get the last state instead of null.
			obj = mapRemovedUserProgrssInfo.get(key);
			if (obj == null) {
				return null;
			}
		}
		return (ProgressInfo) obj;
	}

	/**
	 * 存放进度信息对象。
	 * 
	 * @param sessionId
	 * @param functionType
	 * @param progressInfo
	 */
	public static void putProgressInfo(String sessionId, String functionType,
			ProgressInfo progressInfo) {
		if (progressInfo == null) {
			LOGGER.error("非法的进度条信息对象：null");
			return;
		}
		// This is the only place the active map is purged, so timed-out entries stay there until
		// the next put.
		removeTimeout4QueuedProgressInfo();
		progressInfo.time4QueuedProgressInfo();
		String key = getKey(sessionId, functionType);
		// Replaces any active entry for the same key; an older entry under that key in the removed
		// map is left alone, but get returns the active one first.
		mapUserProgrssInfo.put(key, progressInfo);
	}

	/**
	 * 根据SessionId和functionType删除相应的Progress Info对象。<br>
	 * 对象先移入已删除队列，因此调用该方法后，Progress Info对象仍驻留一段时间；
	 * 若已在已删除队列中，则彻底移除。
	 * 
	 * @param sessionId
	 * @param functionType
	 */
	public static void removeProgressInfo(String sessionId, String functionType) {
		String key = getKey(sessionId, functionType);
		// First call for a key moves the object to the removed map; if it is not active, the else
		// branch deletes it from the removed map for good.
		Object obj = mapUserProgrssInfo.remove(key);
		if (obj != null) {
			ProgressInfo progressInfo = (ProgressInfo) obj;
			progressInfo.time4RemovedProgressInfo();
			// The removed map is purged on every remove, before the new entry is added.
			removeTimeout4RemovedQueue();
			mapRemovedUserProgrssInfo.put(key, obj);
			if (obj != null) {
				if (LOGGER.isDebugEnabled()) {
					debug("[A]删除进度信息：" + functionType);
				}
			}
		} else {
			obj = mapRemovedUserProgrssInfo.remove(key);
			removeTimeout4RemovedQueue();
			if (obj != null) {
				if (LOGGER.isDebugEnabled()) {
					debug("[B]删除进度信息：" + functionType);
				}
			}
		}
	}

	/**
	 * 判断一个进度信息对象是否在已删除队列中。
	 * 
	 * @param progressInfo
	 * @return boolean
	 */
	public static boolean isRemovedProgressInfo(ProgressInfo progressInfo) {
		// containsValue scans every value and compares with equals, so the cost grows with the
		// size of the removed map.
		return mapRemovedUserProgrssInfo
				.containsValue(progressInfo);
	}

	/**
	 * 自动移除在已删除进度信息对象队列中超时的进度信息对象。
	 */
	private static void removeTimeout4RemovedQueue() {
		if (!mapRemovedUserProgrssInfo.isEmpty()) {
			Iterator it = mapRemovedUserProgrssInfo.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				ProgressInfo p = (ProgressInfo) mapRemovedUserProgrssInfo
						.get(key);
				// Each entry decides its own expiry; it is removed through the iterator so the
				// loop can go on.
				boolean isTimeout = p.isTimeout4RemovedQueue();
				if (isTimeout) {
					it.remove();
					debug("自动移除在已删除进度信息对象队列中超时的进度信息对象。functionType："
							+ key.split(SPLITOR)[0]);
				}
			}
		}
	}

	/**
	 * 自动移除在进度信息对象队列中超时的进度信息对象。
	 */
	private static void removeTimeout4QueuedProgressInfo() {
		if (!mapUserProgrssInfo.isEmpty()) {
			Iterator it = mapUserProgrssInfo.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				ProgressInfo p = (ProgressInfo) mapUserProgrssInfo.get(key);
				boolean isTimeout = p.isTimeout4QueuedProgressInfo();
				if (isTimeout) {
					it.remove();
					debug("自动移除在进度信息对象队列中超时的进度信息对象。functionType："
							+ key.split(SPLITOR)[0]);
				}
			}
		}
	}

	/**
	 * 根据用户会话id和functionType生成key。
	 * 
	 * @param sessionId
	 * @param functionType
	 * @return String
	 */
	private static String getKey(String sessionId, String functionType) {
		// Example: functionType "export" and sessionId "A1" give "export_A1"; a null part is
		// appended as the text "null".
		StringBuffer sbKey = new StringBuffer();
		sbKey.append(functionType);
		sbKey.append(SPLITOR);
		sbKey.append(sessionId);
		return sbKey.toString();
	}
}
