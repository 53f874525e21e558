/*
 * A multipart request split into uploaded file items and a parameter map.
 */
package com.evtetec.core.multipart;

import java.util.Map;

import org.apache.commons.fileupload.FileItem;

public interface MultiPartRequest {

    FileItem[] getFileItems();

    Map getParameterValues();
}
