/*
 * Runs one attachment life cycle on the default connection: two attachments are saved under a
 * fresh object id, one kept as a file under the upload store path and one as a BLOB row in
 * TA_HORIZON_BLOB. They are read back grouped by field name, then one gets new content and the
 * other new information. Both are cloned under new object ids in two ways, and all five
 * attachments are finally deleted with their BLOB rows and files. attachment and blob build the
 * inputs, content reads bytes back by attachment id, and ids flattens the field groups into
 * attachment ids.
 */
package com.evtetec.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.StorageBlob;

/** AttachmentUtil on the shipped default connection: attachments kept as files and as BLOBs. */
public class AttachmentUtilTest {

    private static StorageAttachment attachment(String objectId, String field, String saveType, String ext) {
        StorageAttachment sa = new StorageAttachment();
        sa.setId(Access.getUUID());
        sa.setObjectId(objectId);
        sa.setFieldName(field);
        sa.setSaveType(saveType);
        sa.setFileName("附件-" + field);
        sa.setExtention(ext);
        sa.setFileSize("3");
        sa.setOrderNo("1");
        sa.setActive("1");
        sa.setSaveTime("2024-03-05 13:14:15");
        sa.setUploadType("4");
        // insert makes the first save create the content; the test later switches to update and
        // renew.
        sa.setContentSaveType("insert");
        return sa;
    }

    private static StorageBlob blob(byte[] bytes) {
        StorageBlob sb = new StorageBlob();
        sb.setTableName("TA_HORIZON_BLOB");
        sb.setColumnName("BLOB_CONTENT");
        // The stream is read once by a save, so each save needs a new StorageBlob.
        sb.setContent(new ByteArrayInputStream(bytes));
        return sb;
    }

    private static byte[] content(String id, String db) throws Exception {
        // Both file and BLOB attachments hand their content back through getStorageBlob.
        try (InputStream in = AttachmentUtil.getStorageAttachmentAndContent(id, db).getStorageBlob().getContent()) {
            return in.readAllBytes();
        }
    }

    private static List ids(String objectId, String db) {
        List ids = new ArrayList();
        // getStorageAttachments maps each field name to a list of that field's attachments.
        for (Object group : AttachmentUtil.getStorageAttachments(objectId, db).values()) {
            for (Object sa : (List) group) {
                ids.add(((StorageAttachment) sa).getId());
            }
        }
        return ids;
    }

    @Test
    public void saveReadCloneAndDeleteAttachments() throws Exception {
        TestWebApp.start();
        String db = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
        String objectId = Access.getUUID();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 10, 13};
        byte[] text = "文件内容".getBytes("UTF-8");

        File dir = new File(ConfigurationInfoFactory.getConfigurationInfo().getUploadFileInfo().getStorePath()).getAbsoluteFile();
        dir.mkdirs();
        // saveType 0 with a save path and save name keeps the content as a file named saveName
        // plus the extension, written here before the save.
        StorageAttachment file = attachment(objectId, "doc", "0", "txt");
        file.setSavePath(dir.getPath());
        file.setSaveName("hz" + Access.getUUID());
        Files.write(new File(dir, file.getSaveName() + ".txt").toPath(), text);
        // saveType 1 with a table, a column and a StorageBlob keeps the content as a BLOB row.
        StorageAttachment image = attachment(objectId, "img", "1", "png");
        image.setTableName("TA_HORIZON_BLOB");
        image.setColumnName("BLOB_CONTENT");
        image.setStorageBlob(blob(new byte[] {1, 2, 3}));
        // saveAttachment takes a list whose items are attachments or arrays of them; the later
        // call passes a nested list instead.
        assertTrue(AttachmentUtil.saveAttachment(Arrays.asList(file, new StorageAttachment[] {image}), db));

        Map groups = AttachmentUtil.getStorageAttachments(objectId, db);
        assertEquals(new HashSet(Arrays.asList("doc", "img")), groups.keySet());
        // Only one field group is returned, and each field here has one attachment.
        assertEquals(1, AttachmentUtil.getSingleStorageAttachments(objectId, db).size());
        String grouped = Access.getUUID(); // the first field group in field_name order
        // f2 is inserted first, yet the group returned is f1, so groups are taken in field_name
        // order, not insert order.
        for (String field : new String[] {"f2", "f1"}) {
            Access.executeUpdate("insert into TA_HORIZON_Info (id, object_id, field_name) values (?, ?, ?)", Arrays.asList(Access.getUUID(), grouped, field), db);
        }
        assertEquals("f1", ((StorageAttachment) AttachmentUtil.getSingleStorageAttachments(grouped, db).get(0)).getFieldName());
        Access.executeUpdate("delete from TA_HORIZON_Info where object_id=?", Arrays.asList(grouped), db);
        assertEquals(objectId, AttachmentUtil.getSingleStorageAttachment(objectId, db).getObjectId());
        assertArrayEquals(text, content(file.getId(), db));
        assertArrayEquals(new byte[] {1, 2, 3}, content(image.getId(), db));

        // update: new content, the old BLOB row goes; renew: new information only
        String oldContentId = image.getFileContentId();
        image.setContentSaveType("update");
        image.setStorageBlob(blob(png));
        file.setContentSaveType("renew");
        file.setViewFileName("新名称");
        assertTrue(AttachmentUtil.saveAttachment(Arrays.asList(Arrays.asList(image), file), db));
        assertArrayEquals(png, content(image.getId(), db));
        assertNotEquals(oldContentId, image.getFileContentId());
        // The old BLOB row is gone after the update.
        assertEquals(0, Access.getRsCount("select ID from TA_HORIZON_BLOB where ID=?", Arrays.asList(oldContentId)));
        // renew changes only the information, here the view file name.
        assertEquals("新名称", AttachmentUtil.getStorageAttachmentAndContent(file.getId(), db).getViewFileName());

        // clone by object ids, then one attachment by the map form
        String copy = Access.getUUID();
        assertTrue(AttachmentUtil.cloneAttachments(new String[] {objectId}, new String[] {copy}, true, db));
        Map copies = AttachmentUtil.getStorageAttachments(copy, db);
        StorageAttachment copiedFile = (StorageAttachment) ((List) copies.get("doc")).get(0);
        StorageAttachment copiedImage = (StorageAttachment) ((List) copies.get("img")).get(0);
        // The copied file gets its own save name, so it is a separate file on disk.
        assertNotEquals(file.getSaveName(), copiedFile.getSaveName());
        assertArrayEquals(text, content(copiedFile.getId(), db));
        // The copy takes the image's current content, the png written by the update.
        assertArrayEquals(png, content(copiedImage.getId(), db));
        String copy2 = Access.getUUID();
        String copy2Id = Access.getUUID();
        Map sources = new LinkedHashMap(), targets = new LinkedHashMap();
        // Sources and targets are paired by insertion order; the blank first source is skipped
        // together with the first target.
        sources.put(" ", Arrays.asList(file.getId())); // a blank source id is skipped with its new id
        targets.put(Access.getUUID(), Arrays.asList(Access.getUUID()));
        sources.put(objectId, Arrays.asList(image.getId()));
        targets.put(copy2, Arrays.asList(copy2Id));
        assertTrue(AttachmentUtil.cloneAttachments(sources, targets, false, db));
        assertArrayEquals(png, content(copy2Id, db));

        List all = ids(objectId, db);
        all.addAll(ids(copy, db));
        all.addAll(ids(copy2, db));
        // Two originals, two clones by object id and one clone by the map form.
        assertEquals(5, all.size());
        assertTrue(AttachmentUtil.deleteAttachment((String[]) all.toArray(new String[0]), db));
        assertTrue(ids(objectId, db).isEmpty() && ids(copy, db).isEmpty() && ids(copy2, db).isEmpty());
        // BLOB rows carry the attachment id as OBJECT_ID, and none of the three may remain.
        assertEquals(0, Access.getRsCount("select ID from TA_HORIZON_BLOB where OBJECT_ID in (?, ?, ?)",
                Arrays.asList(image.getId(), copiedImage.getId(), copy2Id)));
        // Deleting a file attachment also deletes its file from the store path.
        assertFalse(new File(dir, file.getSaveName() + ".txt").exists());
        assertFalse(new File(dir, copiedFile.getSaveName() + ".txt").exists());
    }
}
