/*
 * Extends the id-keyed base entity with a single attachment-name property.
 */
package com.evtetec.module;

/**
 * 附件信息(FileUpload 上传结果)
 */
public class Attachment extends Entity {
    private static final long serialVersionUID = 1L;

    private String attachname;

    public String getAttachname() {
        return attachname;
    }

    public void setAttachname(String attachname) {
        this.attachname = attachname;
    }
}
