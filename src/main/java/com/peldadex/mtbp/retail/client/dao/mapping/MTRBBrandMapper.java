/*
 * Adds brand insert, lookup, update, count and map-filtered queries to the selectAll and deleteAll
 * calls inherited from BaseMapper.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;

import java.util.List;
import java.util.Map;

public interface MTRBBrandMapper extends BaseMapper {
    //增加品牌信息
    int insert(MTRBBrand record);

    int insertSelective(MTRBBrand record);

    //通过id查找品牌信息
    MTRBBrand selectByPrimaryKey(Long id);

    //更新品牌信息
    int updateByPrimaryKeySelective(MTRBBrand record);

    int updateByPrimaryKey(MTRBBrand record);
    
    //查询品牌当前所属商品数量
    Integer selectBrandCount(Long id);

    //查询品牌信息
    List<MTRBBrand> selectBrandInfo(Map<String,Object> map);

    /**
     * Returns an int, not brands, although selectInfoByBandName takes the same map type and
     * returns the brand list.
     */
    int selectBrandInfoByName(Map<String,Object> map);

    List<MTRBBrand> selectInfoByBandName(Map<String, Object> map);

}
