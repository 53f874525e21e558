/*
 * Round-trips an archive mapping through the addMapping and delMapping actions. The form posts one
 * filled and one empty sub-table pair, and the stored mapping is read back with MappingUtil and
 * checked. Deleting it must then remove both its TV_HORIZON_Workflow row and every
 * TV_HORIZON_Relation row pointing to it.
 */
package com.evtetec.archive.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.archive.ArchiveTaskScheduleTest;
import com.evtetec.archive.Mapping;
import com.evtetec.archive.MappingUtil;

public class MappingActionTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestWebApp.start();
        ArchiveTaskScheduleTest.createTables();
    }

    @Test
    public void addReadAndDeleteMapping() throws Exception {
        String name = UUID.randomUUID().toString();
        TestWebApp.Response r = TestWebApp.post("/archive/addMapping.action", "archivename=" + name
                + "&sourcetable=T_ARC_MAP&apptabletype=0&intervalnum=1200&columnname=created&archivetype=1"
                + "&attachment=0&opinion=0&flowrecord=0"
                + "&appSubTable=T_ARC_SUB&subTableColumn=main_id&appSubTable=&subTableColumn=");
        assertTrue(r.text(), r.text().contains("成功添加归档关系！"));

        String id = (String) ArchiveTaskScheduleTest.column(null,
                "select id from TV_HORIZON_Workflow where archivename=?", name).get(0);
        Mapping m = MappingUtil.getMappingById(id);
        assertEquals("T_ARC_MAP", m.getSourcetable());
        assertEquals("1200", m.getIntervalnum());
        assertEquals("1", m.getArchivetype());
        // Each stored sub-table entry reads back with a leading "1" before the table and column.
        assertEquals(List.of(List.of("1", "T_ARC_SUB", "main_id")), m.getSubTableList());

        r = TestWebApp.post("/archive/delMapping.action", "idsList=" + id);
        assertTrue(r.text(), r.text().contains("删除归档关系成功！"));
        assertEquals(List.of(), ArchiveTaskScheduleTest.column(null,
                "select id from TV_HORIZON_Workflow where id=? union select id from TV_HORIZON_Relation where ttmapid=?", id, id));
    }
}
