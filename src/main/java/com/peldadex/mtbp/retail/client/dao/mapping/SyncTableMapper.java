package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.SyncTable;

import java.util.List;
import java.util.Map;

/**
 * 同步日志表 数据访问层
 */
public interface SyncTableMapper {


    /**
     * 根据表名获取sync_id的最大值
     * @param paramMap
     * @return
     */
    public Long selectMaxSyncId(Map<String, String> paramMap);
    
    /**
     * 根据表名获取id的最大值
     * @param paramMap
     * @return
     */
    public Long selectMaxId(Map<String, String> paramMap);

    /**
     * 查询同步表同步记录
     * @param syncTable
     * @return
     */
    public List<Map<String,Object>> selectSyncTableRecord(SyncTable syncTable);

    /**
     * 同步表日志插入数据
     * @param paraMap
     * @return
     */
    public int insertSyncTableRecord(Map<String, Object> paraMap);

    /**
     * 同步表日志更新数据
     * @param paraMap
     * @return
     */
    public int updateSyncTableRecord(Map<String, Object> paraMap);

    /**
     * 删除同步表记录
     *
     * @param param 删除参数map
     */
    void deleteAll(Map<String, Object> param);

}
