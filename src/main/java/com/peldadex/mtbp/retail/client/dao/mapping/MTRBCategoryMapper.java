/*
 * Adds Long-keyed category lookup and update, an Integer-keyed delete, counts and map-filtered
 * queries to the calls inherited from BaseMapper.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;

import java.util.List;
import java.util.Map;

public interface MTRBCategoryMapper extends BaseMapper {
   
	//商品类目数据插入
	int insert(MTRBCategory record);

    int insertSelective(MTRBCategory record);

    //根据id查找具体商品类目
    MTRBCategory selectByPrimaryKey(Long id);

    //更新商品类目
    int updateByPrimaryKeySelective(MTRBCategory record);

    int updateByPrimaryKey(MTRBCategory record);
    
    //根据id删除商品类目
    int deleteByPrimaryKey(Integer id);
    
    //查看某个类目下的商品数量
    Integer selectCategoryCount(Long id);
    
    //获取商品类目列表
    List<MTRBCategory> selectCategoryInfo(Map<String, Object> map);
    
    //根据名字查找具体商品类目
	int selectCategoryInfoByName(Map<String, Object> map);
	
    //根据名字查找商品类目
	List<MTRBCategory> selectInfoByCategoryName(Map<String, Object> map);
    
}
