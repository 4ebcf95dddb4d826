/*
 * Declares one table-altering call fed by string-to-string map entries, returning nothing.
 */
package com.peldadex.mtbp.retail.client.dao.mapping;

import java.util.Map;

public interface AlterTableMapper {

    void alterTable(Map<String,String> prMap);

}
