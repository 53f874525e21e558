/*
 * Validates request parameters and uploaded files against configured rules, stops at the first
 * failure and returns its message. For parameters, each rule's field values are turned into a
 * string array; item count, emptiness and length are checked here, and only non-blank values reach
 * the type-specific validator obtained from ValidationFactory. For files, size and extension
 * limits come from the per-field attachment settings, falling back to the upload-wide settings.
 */
package com.evtetec.validity;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

import com.evtetec.config.action.AttachmentInfo;
import com.evtetec.config.action.ValidationInfo;
import com.evtetec.config.info.UploadFileInfo;
import com.evtetec.util.StringUtil;

/**
 * 执行请求参数与上传文件的验证, 返回 null 表示全部合法, 否则返回错误信息。
 */
public class ValidationExecutor {

    public static String validate(Map mapValidationInfos, Map mapParameters) {
        // The iteration order of the map's values decides which error is reported when several
        // fields fail.
        Iterator it = mapValidationInfos.values().iterator();
        while (it.hasNext()) {
            ValidationInfo info = (ValidationInfo) it.next();
            String msg = validate(info, getValues(mapParameters.get(info.getFieldName())));
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    private static String validate(ValidationInfo info, String[] values) {
        AbstractValidation validation = ValidationFactory.getInstance().getValidation(info.getType());
        String name = validation.getDisplayName(info);
        // An absent parameter gives an empty array, which always passes this count check.
        if (values.length > info.getMaxItems()) {
            return name + "最多只能有" + info.getMaxItems() + "项";
        }
        // Having no values at all is an error only when minLength is positive.
        if (values.length == 0 && info.getMinLength() > 0) {
            return name + "不能为空";
        }
        for (int i = 0; i < values.length; i++) {
            // Null array entries are treated as empty strings.
            String value = values[i] == null ? "" : values[i];
            if (value.trim().length() == 0) {
                if (info.getMinLength() > 0) {
                    return name + "不能为空";
                }
                // When minLength is zero, blank values are accepted without the length and format
                // checks.
                continue;
            }
            // Lengths are measured on the untrimmed value in UTF-16 chars, so surrounding spaces
            // count. With maxLength 5, "ab   " passes but "ab    " fails.
            if (value.length() > info.getMaxLength()) {
                return name + "的长度不能超过" + info.getMaxLength();
            }
            if (value.length() < info.getMinLength()) {
                return name + "的长度不能少于" + info.getMinLength();
            }
            String msg = validation.validate(info, value);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    private static String[] getValues(Object value) {
        if (value == null) {
            return new String[0];
        }
        // A single String, or any other object, becomes a one-element array through toString.
        return value instanceof String[] ? (String[]) value : new String[] { value.toString() };
    }

    public static String validate(UploadFileInfo uploadFileInfo, FileItem[] fileItems, Map mapAttachmentInfos) {
        // A null array simply yields no errors.
        for (int i = 0; fileItems != null && i < fileItems.length; i++) {
            FileItem item = fileItems[i];
            String fileName = item.getName();
            // Plain form fields and file inputs left empty are skipped.
            if (item.isFormField() || fileName == null || fileName.length() == 0) {
                continue;
            }
            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            AttachmentInfo ai = mapAttachmentInfos == null ? null : (AttachmentInfo) mapAttachmentInfos.get(item.getFieldName());
            // A per-field attachment setting takes precedence over the upload-wide maximum size.
            long maxSize = ai != null ? ai.getAllowableMaxSize() : uploadFileInfo.getAllowableMaxSize();
            if (item.getSize() > maxSize) {
                // The file name is HTML-escaped before it is placed in the message.
                return "文件 " + StringUtil.encode(fileName) + " 的大小超过了允许的 " + maxSize + " 字节";
            }
            Map extensions = ai != null ? ai.getAllowableExtensionsMap() : null;
            boolean inverse = ai != null && ai.isInverseExtensions();
            // An empty per-field extension list hands both the list and its inverse flag over to
            // the upload-wide settings.
            if (extensions == null || extensions.isEmpty()) {
                extensions = uploadFileInfo.getAllowableExtensionsMap();
                inverse = uploadFileInfo.isInverseExtensions();
            }
            // No list, or a list containing the empty key, means any extension is allowed.
            if (extensions == null || extensions.isEmpty() || extensions.containsKey("")) {
                continue;
            }
            int dot = fileName.lastIndexOf('.');
            // A name without a dot has the extension "". The extension is lowercased, so the map
            // keys must be lowercase to match.
            String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
            // When inverse is false the map is an allow-list and the extension must be present;
            // when it is true the map is a deny-list. With allowed {pdf}, a.PDF passes and a.exe
            // fails.
            if (extensions.containsKey(ext) == inverse) {
                return "不允许上传文件 " + StringUtil.encode(fileName) + " (扩展名 " + StringUtil.encode(ext) + ")";
            }
        }
        return null;
    }
}
