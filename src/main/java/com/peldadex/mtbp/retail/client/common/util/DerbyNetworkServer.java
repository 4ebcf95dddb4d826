/*
 * Starts a Derby network server through DerbyNetworkServerUtil on port 1527, then pings it until
 * it answers, and exits the JVM with status 1 if it never does. The util instance is kept in a
 * field so that shutdownDerbyNetworkServer stops the same server, and does nothing if the server
 * was never started.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.io.PrintWriter;

/**
 * 描述：<br /> 启动或关闭Derby数据库的网络服务器
 */
public class DerbyNetworkServer {

    private static int port = 1527;
    private DerbyNetworkServerUtil serverUtil;

    /**
     * 启动Derby数据库网络服务器
     */
    public void startNetworkServer() {
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(System.out, true);
            serverUtil = new DerbyNetworkServerUtil(port, printWriter);
            serverUtil.start();
            boolean isConnected = false;
            // There are five pings, and each failure, the last included, is followed by a 3-second
            // sleep, so a server that never answers costs about 15 seconds.
            int connectAttempts = 5;
            while (!isConnected && connectAttempts > 0) {
                try {
                    connectAttempts--;
                    serverUtil.testForConnection();
                    isConnected = true;
                } catch (Exception e) {
                    System.out.println("未能连接到Derby数据库服务器, 3秒后尝试重新请求连接...");
                    Thread.sleep(3000);
                }
            }
            if (!isConnected) {
                printWriter.println("连接失败，退出程序");
                // System.exit ends the JVM here, so the outer catch and the finally flush do not
                // run on this path.
                System.exit(1);
            }
            printWriter.println("Derby数据库服务器已启动成功。");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.flush();
            }
        }
    }

    /**
     * 关闭Derby数据库服务器
     */
    public void shutdownDerbyNetworkServer() {
        if (serverUtil != null) {
            serverUtil.shutdown();
        }
    }

}
