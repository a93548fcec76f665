/*
 * Binds one connection and its data source key to the current thread in two ThreadLocals.
 * DruidHelper reads them through getConnection, so its statements run inside the transaction and
 * leave that connection open. startTran must be paired with commit or rollback on the same thread,
 * and a second startTran before then throws. end clears the thread state before it commits or
 * rolls back.
 */
package com.garvorio.jdbc.dbhelper;

import com.garvorio.base.BaseDBKey;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.datasource.DBSourceHelper;

import java.sql.Connection;

/**
 * 事务：startTran 为当前线程绑定该数据源的一个连接，之后该线程在此数据源上的操作都使用它，
 * 直到 commit 或 rollback；未绑定事务时 commit、rollback 不做任何事
 */
public class DBConnection {

    private static final ThreadLocal<String> tranKey = new ThreadLocal<>();
    private static final ThreadLocal<Connection> tranConn = new ThreadLocal<>();

    /**
     * 开始事务
     */
    public static void startTran(BaseDBKey dbKey) throws Exception {
        if (tranConn.get() != null) {
            throw new AppException("当前线程已开启事务：" + tranKey.get());
        }
        // The connection is opened before the thread state is set, so a failure to open leaves the
        // thread without a transaction.
        Connection conn = DruidHelper.openConnection(dbKey.dataSource());
        conn.setAutoCommit(false);
        tranKey.set(dbKey.dataSource());
        tranConn.set(conn);
    }

    /**
     * 提交事务
     */
    public static void commit() throws Exception {
        end(true);
    }

    /**
     * 回滚事务
     */
    public static void rollback() throws Exception {
        end(false);
    }

    /**
     * 当前线程在该数据源上的事务连接，没有时返回 null
     */
    static Connection getConnection(String dbKey) {
        // A transaction on a different key gives null, so work on another data source uses its own
        // pooled connections.
        return dbKey.equals(tranKey.get()) ? tranConn.get() : null;
    }

    private static void end(boolean commit) throws Exception {
        Connection conn = tranConn.get();
        if (conn == null) {
            return;
        }
        // The thread state is cleared first, so even if commit or rollback throws, the thread can
        // start a new transaction and the finally block still closes the connection.
        tranKey.remove();
        tranConn.remove();
        try {
            if (commit) {
                conn.commit();
            } else {
                conn.rollback();
            }
            conn.setAutoCommit(true);
        } finally {
            conn.close();
        }
    }
}
