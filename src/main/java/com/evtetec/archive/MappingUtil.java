/*
 * Stores, looks up and deletes archive mappings. Each mapping is one row in the workflow mapping
 * table plus zero or more rows in the relation table, linked through ttmapid. Writes go to Access
 * as a LinkedHashMap from SQL text to its parameters, so the statements keep their insertion
 * order, with the main table first. Reads fetch the main row as a Mapping and attach its relation
 * rows as the sub-table list.
 */
package com.evtetec.archive;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 映射管理类
 */
public class MappingUtil {
    /**
     * Eleven placeholders, bound in the order newMapping fills paraList. Both statements are built
     * once when the class loads, so later changes to the StaticVar table names do not reach them.
     */
    private static String insertTableMappingSql = "insert into " + StaticVar.ttMappingTable + "(id,archivename,sourcetable,desttable,apptabletype,intervalnum,columnname,archivetype,attachment,opinion,flowrecord) values(?,?,?,?,?,?,?,?,?,?,?)";// 业务流程表映射表插入语句
    private static String insertColumnMappingSql = "insert into " + StaticVar.ccMappingTable + "(id,ttmapid,maptype,sourcevalue,destfield) values(?,?,?,?,?)";// 业务子表映射表插入语句

    /**
     * 新建表映射
     *
     * @param map
     * @return boolean
     */
    public static boolean newMapping(Mapping map) {
        LinkedHashMap saveMap = new LinkedHashMap();
        // The same generated id becomes the main row's id and the ttmapid of every relation row,
        // which is what ties them together for the lookups and deletes below.
        String ttmapid = Access.getUUID();
        List paraList = new ArrayList(7);
        paraList.add(ttmapid);// id
        paraList.add(map.getArchivename());// 归档名称
        paraList.add(map.getSourcetable());// 业务流程表
        paraList.add(map.getDesttable() != null ? map.getDesttable() : "");// 目标表，为空时存空串
        paraList.add(map.getApptabletype());// 业务表类型
        paraList.add(map.getIntervalnum());// 归档时间间隔
        paraList.add(map.getColumnname());// 字段名
        paraList.add(map.getArchivetype());// 归档方式
        paraList.add(map.getAttachment());// 是否归档附件
        paraList.add(map.getOpinion());// 是否归档意见
        paraList.add(map.getFlowrecord());// 是否流转记录表
        saveMap.put(insertTableMappingSql, paraList);
        // Each element is a two-item list holding a table name and then a join column, as built by
        // MappingAction.addMapping. For inputs [T_A,ID1] and [T_B,ID3], two relation rows are
        // produced, each with its own id, this ttmapid and map type "1".
        List subList = map.getSubTableList();
        if (subList.size() > 0) {
            // 多条sql子句，批量更新
            List lstConditions = new ArrayList();
            for (int i = 0; i < subList.size(); i++) {
                List tempList = (List) subList.get(i);
                String subTableName = tempList.get(0).toString();
                String sunTableColumn = tempList.get(1).toString();
                List subTempList = new ArrayList(5);
                subTempList.add(Access.getUUID());
                subTempList.add(ttmapid);
                subTempList.add("1");// 子表映射
                subTempList.add(subTableName);
                subTempList.add(sunTableColumn);
                lstConditions.add(subTempList);
            }
            // Unlike the main statement, this value is a list of parameter lists, one per relation
            // row, under a single SQL key. With no sub-tables, only the main insert is sent.
            saveMap.put(insertColumnMappingSql, lstConditions);
        }
        return Access.executeMultiUpdate(saveMap);
    }

    /**
     * 业务流程表检测，不允许重复选择
     *
     * @param tableName
     * @return 返回 "ok" 可以创建映射；"exist" 重复映射
     */
    public static String checkTableMap(String tableName) {
        String sql = "select * from " + StaticVar.ttMappingTable + " where sourcetable=?";
        List paraList = new ArrayList(1);
        paraList.add(tableName);
        // Any existing row for the source table counts as a duplicate, whatever its other fields
        // hold.
        List resList = Access.getMultiList(sql, paraList);
        if (resList.size() > 0) {
            return "exist";
        }
        return "ok";
    }

    /**
     * 根据id得到映射信息
     *
     * @param mappingId
     * @return Mapping
     */
    public static Mapping getMappingById(String mappingId) {
        String sql = "select * from " + StaticVar.ttMappingTable + " where id=?";
        List paraList = new ArrayList(1);
        paraList.add(mappingId);
        Mapping map = (Mapping) Access.getSingleObject(sql, paraList, Mapping.class);
        // paraList still holds mappingId, and relation rows carry the mapping id in ttmapid, so
        // the same parameters serve both queries.
        String subSql = "select maptype,sourcevalue,destfield from " + StaticVar.ccMappingTable + " where ttmapid=?";
        List resList = Access.getMultiList(subSql, paraList);
        map.setSubTableList(resList);
        return map;
    }

    /**
     * 根据表名得到映射信息
     *
     * @param tableName
     * @return Mapping
     */
    public static Mapping getMappingByName(String tableName) {
        String sql = "select * from " + StaticVar.ttMappingTable + " where sourcetable=?";
        List paraList = new ArrayList(1);
        // The table name is bound in upper case; the relation rows are then found by the id of the
        // row returned.
        paraList.add(tableName.toUpperCase());
        Mapping map = (Mapping) Access.getSingleObject(sql, paraList, Mapping.class);
        String subSql = "select maptype,sourcevalue,destfield from " + StaticVar.ccMappingTable + " where ttmapid=?";
        List listPara = new ArrayList(1);
        listPara.add(map.getId());
        List resList = Access.getMultiList(subSql, listPara);
        map.setSubTableList(resList);
        return map;
    }

    /**
     * 根据id批量删除映射信息
     *
     * @param mapId
     * @return boolean
     */
    public static boolean delMappingById(String[] mapId) {
        if (mapId.length == 0) {
            return true;// 未选择归档流程
        }
        String delTTsql = "delete from " + StaticVar.ttMappingTable + " where id in (";
        String delCCSql = "delete from " + StaticVar.ccMappingTable + " where ttmapid in (";
        String tempPara = "";
        List paraList = new ArrayList(1);
        // Builds one placeholder per id. For [a,b,c], the loop adds " ?, " twice along with a and
        // b, and the closing " ? )" with c gives in ( ?,  ?,  ? ) bound to a, b, c.
        for (int i = 0; i < mapId.length - 1; i++) {
            tempPara += " ?, ";
            paraList.add(mapId[i]);
        }
        delTTsql += tempPara + " ? )";
        delCCSql += tempPara + " ? )";
        paraList.add(mapId[mapId.length - 1]);
        LinkedHashMap lhm = new LinkedHashMap();
        lhm.put(delTTsql, paraList);
        // Both deletes share one parameter list because mapping ids match ttmapid values; the main
        // rows are listed first.
        lhm.put(delCCSql, paraList);
        return Access.executeUpdate(lhm);
    }

    /**
     * 得到所有映射关系
     *
     * @return map 多个映射关系的Mapping对象
     */
    public static List getMappingObjects() {
        String sql = "select * from " + StaticVar.ttMappingTable;
        return Access.getMultiObject(sql, null, Mapping.class);
    }
}
