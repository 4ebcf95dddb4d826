/*
 * Provides Long-keyed create, read, update and delete calls for MTRBAd records, plus a
 * date-filtered list query.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBAd;

import java.util.Date;
import java.util.List;

public interface MTRBAdMapper {
    int deleteByPrimaryKey(Long id);

    int insert(MTRBAd record);

    int insertSelective(MTRBAd record);

    MTRBAd selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(MTRBAd record);

    int updateByPrimaryKey(MTRBAd record);

    /**
     * Takes a java.util.Date, so the caller decides which moment counts as today.
     */
    List<MTRBAd> selectUsefulADAtToday(Date date);

}
