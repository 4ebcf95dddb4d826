/*
 * Declares one query returning a list of MTRBVersion records for an Integer id.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import com.peldadex.mtbp.retail.client.dao.model.MTRBVersion;

import java.util.List;

public interface MTRBVersionMapper {

    List<MTRBVersion> selectVersionList(Integer id);
}
