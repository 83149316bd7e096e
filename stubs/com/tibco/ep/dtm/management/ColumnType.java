// Stand-in for the host node runtime: the type of a result column.
package com.tibco.ep.dtm.management;

public enum ColumnType {
    STRING,
    INT,
    LONG
}
