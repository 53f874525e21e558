/*
 * Runs a configured action from the parameter map and any uploaded files and reports success as a
 * boolean; reProcess works from an existing ContextSetter instead.
 */
package com.evtetec.core.actionprocessor;

import java.util.Map;

import org.apache.commons.fileupload.FileItem;

import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.context.ContextSetter;

public interface ActionProcessor {

    boolean process(ConfigActionInfo configActionInfo, Map mapParameters, FileItem[] fileItems);

    boolean reProcess(ConfigActionInfo configActionInfo, ContextSetter contextSetter);
}
