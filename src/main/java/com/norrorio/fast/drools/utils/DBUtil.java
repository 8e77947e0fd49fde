/*
 * Opens JDBC connections from the driver, URL and credentials held in Constant, and releases JDBC
 * resources afterwards; DataUtil takes its connections from here.
 */
package com.norrorio.fast.drools.utils;

import com.norrorio.fast.drools.core.common.Constant;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtil {

    static Logger logger = LoggerFactory.getLogger(DBUtil.class);

    /**
     * Opens a connection using the configured driver and credentials.
     * Returns null if the driver cannot be loaded or the connection fails.
     */
    public static Connection getConnection() {
        Connection conn = null;
        String driverName = Constant.DBdriverName;
        String url=Constant.DBurl;
        String username=Constant.DBusername;
        String password=Constant.DBpassword;

        try {
            logger.info("【FDS】获取数据库连接中......");
            // Loading the driver class by name lets it register with DriverManager before the
            // connection is requested.
            Class.forName(driverName);
            conn = DriverManager.getConnection(url, username, password);
            logger.info("【FDS】获取数据库连接成功。");
        } catch (ClassNotFoundException e) {
            logger.info("【FDS】加载数据库驱动出错...");
            e.printStackTrace();
        } catch (SQLException e) {
            logger.info("【FDS】获得数据库连接出错...");
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Closes in reverse order of creation: result set, then statement, then connection. Any
     * argument may be null. A failure closing one is printed and does not stop the rest from being
     * closed.
     */
    public static void close(Connection conn, PreparedStatement ps, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
