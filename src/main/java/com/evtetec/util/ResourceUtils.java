/*
 * Holds one project directory path in a static map under the fixed key "path". setProjectPath
 * stores or replaces it, and projectPath returns it, or null if none was set, logging the value at
 * debug level.
 */
package com.evtetec.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 资源工具类
 *
 */
public class ResourceUtils {

    private static final Logger logger = Logger.getLogger(ResourceUtils.class);
    private static final Map<String,String> mapPath = new HashMap<>();
    
    public static void setProjectPath(String path) {
        mapPath.put("path",path);
    }
    /***
     * 返回已设置的项目目录地址
     * 
     * @return String
     */
    public static String projectPath() {
        String filePath=null;
        
        if (mapPath.containsKey("path")){
            filePath=mapPath.get("path");
        }
        if (logger.isDebugEnabled()) logger.debug(" projectPatch : "+filePath);
        return filePath;
    }

}
