/*
 * Archives every table returned by MappingUtil.getMappingObjects() through ArchiveUtil.archive,
 * calling it before the && so a failed table never stops later tables.
 */
package com.evtetec.archive;

import com.evtetec.task.schedule.AbstractEntityTask;

import java.util.List;

/**
 * 归档定时任务
 */
public class ArchiveTaskSchedule extends AbstractEntityTask {

	public boolean execute(String identifier) {
		boolean isOk = true;
		List mapList = MappingUtil.getMappingObjects();
		for (int i = 0; i < mapList.size(); i++) {
			Mapping map = (Mapping)mapList.get(i);
			isOk = ArchiveUtil.archive(map.getSourcetable()) && isOk;
		}
		return isOk;
	}
}
