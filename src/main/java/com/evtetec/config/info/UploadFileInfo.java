/*
 * Global upload settings: store and cache paths, a file name generator, buffer and maximum sizes,
 * and the allowed extensions as text and as a Map.
 */
package com.evtetec.config.info;

import java.util.Map;

public interface UploadFileInfo {

    String getSaveType();

    String getStorePath();

    String getCachePath();

    String getFileNameGenerator();

    String getAllowableExtensions();

    long getBufferSize();

    long getAllowableMaxSize();

    Map getAllowableExtensionsMap();

    boolean isInverseExtensions();

}
