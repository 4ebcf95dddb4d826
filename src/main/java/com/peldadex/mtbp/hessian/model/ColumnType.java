/*
 * Maps java.sql.Types codes onto a small set of column kinds, each with its own one-byte code.
 * convertBySqlType reads a static table that is filled once when the enum class loads. convert
 * scans values() for the constant whose byte code matches. Both return null when nothing matches,
 * so callers must check the result.
 */
package com.peldadex.mtbp.hessian.model;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public enum ColumnType {
    /**
     * Byte codes run from 0 to 10 in declaration order, and NULL stands apart at 99. convert
     * returns the first constant with a given code, so each code has to stay distinct.
     */
    STRING((byte) 0), INT((byte) 1), LONG((byte) 2), DOUBLE((byte) 3), DATE((byte) 4),CLOB((byte) 5), BLOB((byte) 6), BOOLEAN((
            byte) 7), CHAR((byte) 8),BIGDECIMAL((byte) 9),TIME((byte) 10),NULL((byte)99);
    private byte type;
    private static Map<Integer, ColumnType> typeMap = new HashMap<Integer, ColumnType>();

    private ColumnType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return this.type;
    }

    /**
     * Only JDBC types put into the table below resolve. Types.ARRAY, or even Types.NULL, gives
     * null here rather than ColumnType.NULL.
     */
    public static ColumnType convertBySqlType(int i) {
        if (typeMap.containsKey(i)) {
            return typeMap.get(i);
        } else {
            System.out.print("");
            return null;
        }
    }

    public static ColumnType convert(byte b) {
        for (ColumnType type : ColumnType.values()) {
            if (type.type == b) {
                return type;
            }
        }

        return null;
    }
    static {
    	typeMap.put(Types.BIT,ColumnType.INT);
    	typeMap.put(Types.BIGINT,ColumnType.LONG);
    	typeMap.put(Types.BINARY,ColumnType.BLOB);
    	typeMap.put(Types.BLOB,ColumnType.BLOB);
    	typeMap.put(Types.BOOLEAN,ColumnType.BOOLEAN);
    	typeMap.put(Types.CHAR,ColumnType.CHAR);
    	typeMap.put(Types.CLOB,ColumnType.CLOB);
    	typeMap.put(Types.DATE,ColumnType.DATE);
    	typeMap.put(Types.DECIMAL,ColumnType.BIGDECIMAL);
    	typeMap.put(Types.NUMERIC,ColumnType.BIGDECIMAL);
    	typeMap.put(Types.DOUBLE,ColumnType.DOUBLE);
    	typeMap.put(Types.FLOAT,ColumnType.DOUBLE);
    	typeMap.put(Types.INTEGER,ColumnType.INT);
    	typeMap.put(Types.SMALLINT,ColumnType.INT);
    	typeMap.put(Types.TINYINT,ColumnType.INT);
    	typeMap.put(Types.TIME,ColumnType.TIME);
    	typeMap.put(Types.TIMESTAMP,ColumnType.TIME);
    	typeMap.put(Types.VARCHAR,ColumnType.STRING);
    	typeMap.put(Types.VARBINARY,ColumnType.BLOB);
    	typeMap.put(Types.NVARCHAR,ColumnType.STRING);
    	typeMap.put(Types.LONGVARCHAR,ColumnType.CLOB);
    	typeMap.put(Types.LONGNVARCHAR,ColumnType.CLOB);
    	typeMap.put(Types.LONGVARBINARY,ColumnType.BLOB);
    	typeMap.put(Types.REAL,ColumnType.DOUBLE);
    }
}
