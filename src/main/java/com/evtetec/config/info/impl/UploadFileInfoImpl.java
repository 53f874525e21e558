/*
 * Holds upload settings. The numeric limits arrive as strings and are parsed when set, and the
 * allowed-extension list is normalized and indexed into a map for lookup. The isInverseExtensions
 * flag is only stored here; no method in this class reads it.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.UploadFileInfo;

import java.util.HashMap;
import java.util.Map;

public class UploadFileInfoImpl implements UploadFileInfo {
    private String saveType;
    private long bufferSize;
    private String storePath;
    private String cachePath;
    private String fileNameGenerator;
    private long allowableMaxSize;
    private String allowableExtensions;
    /**
     * Each key and its value are the same trimmed, lowercase extension. Stays null if
     * setAllowableExtensions was never called or was only given null.
     */
    private Map allowableExtensionsMap;
    private boolean isInverseExtensions;

    public String getAllowableExtensions() {
        return allowableExtensions;
    }

    public Map getAllowableExtensionsMap() {
        return allowableExtensionsMap;
    }

    /**
     * Traces as follows: " JPG, png ,gif " is trimmed and lowercased to "jpg, png ,gif", then
     * split into "jpg", " png " and "gif", each trimmed into the map. The stored string keeps its
     * inner spaces, and repeated extensions collapse into one map entry. A null argument sets the
     * string to an empty string but leaves the existing map untouched.
     */
    public void setAllowableExtensions(String allowableExtensions) {
        if (allowableExtensions != null) {
            this.allowableExtensions = allowableExtensions.trim().toLowerCase();
            String exts[] = this.allowableExtensions.split(",");
            int extNum = exts.length;
            // A value with no comma, such as "pdf", yields one element and goes to the else
            // branch, which builds a one-entry map.
            if (extNum > 1) {
                allowableExtensionsMap = new HashMap(extNum);
                for (int i = 0; i < extNum; i++) {
                    String ext = exts[i].trim();
                    allowableExtensionsMap.put(ext, ext);
                }
            } else {
                exts[0] = exts[0].trim();
                allowableExtensionsMap = new HashMap(1);
                allowableExtensionsMap.put(exts[0], exts[0]);
            }
        } else {
            this.allowableExtensions = "";
        }
    }

    public long getAllowableMaxSize() {
        return allowableMaxSize;
    }

    public void setAllowableMaxSize(String allowableMaxSize) {
        // No trimming is done, so " 10" or a null argument makes Long.parseLong throw
        // NumberFormatException, and the previous value is kept.
        this.allowableMaxSize = Long.parseLong(allowableMaxSize);
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(String bufferSize) {
        // Parsed the same way as the maximum size, with the same NumberFormatException on blank,
        // padded or non-numeric input.
        this.bufferSize = Long.parseLong(bufferSize);
    }

    public String getFileNameGenerator() {
        return fileNameGenerator;
    }

    public void setFileNameGenerator(String fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public boolean isInverseExtensions() {
        return isInverseExtensions;
    }

    public void setInverseExtensions(boolean isInverseExtensions) {
        this.isInverseExtensions = isInverseExtensions;
    }
}
