package com.lordetia.corp.libs.jpa.util;

import org.h2.util.ParserUtil;
import org.springframework.orm.jpa.vendor.Database;

/**
 * Static lookups keyed by Spring's Database enum.
 */
public final class Sql {

    /**
     * The JDBC driver class of the database; null for none or DEFAULT.
     */
    public static String getDriver(final Database database) {
        // A switch on a null enum would throw NullPointerException, so null is answered here.
        if (database == null) {
            return null;
        }
        switch (database) {
            case H2:
                return "org.h2.Driver";
            case HSQL:
                return "org.hsqldb.jdbcDriver";
            case DERBY:
                return "org.apache.derby.jdbc.EmbeddedDriver";
            case MYSQL:
                return "com.mysql.jdbc.Driver";
            case POSTGRESQL:
                return "org.postgresql.Driver";
            case ORACLE:
                return "oracle.jdbc.OracleDriver";
            case SQL_SERVER:
                return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            case DB2:
                return "com.ibm.db2.jcc.DB2Driver";
            default:
                return null;
        }
    }

    /**
     * Whether the name is an SQL keyword that cannot stand unquoted as a table or column name.
     */
    public static boolean isReservedWord(final String name) {
        // Null counts as not reserved, so callers need not check it first.
        return name != null && ParserUtil.isKeyword(name, true);
    }

    private Sql() {
    }
}
