/*
 * Wraps Derby's NetworkServerControl, bound to localhost on the given port, with its output sent
 * to the supplied PrintWriter. Construction, start, trace and shutdown print stack traces instead
 * of throwing. Only testForConnection passes its exception on, which lets the caller treat a
 * failure as "not ready yet" and retry.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.io.PrintWriter;
import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;

public class DerbyNetworkServerUtil {
  
  private int port;
  private NetworkServerControl controlServer;
  private PrintWriter printWriter;

  public DerbyNetworkServerUtil(int port, PrintWriter printWriter) {
    this.port = port;
    this.printWriter = printWriter;
    try {
        controlServer = new NetworkServerControl(InetAddress.getByName("localhost"), this.port);
        printWriter.println("Derby 网络服务器已创建");
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  public void trace(boolean onOff) {
    try {
        controlServer.trace(onOff);
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * ping throws while the server is not yet accepting connections, so a successful return means
   * the server is ready.
   */
  public void testForConnection () throws Exception {
        controlServer.ping();
    }

    public void shutdown() {
        try {
            controlServer.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NetworkServerControl.start launches the server on its own thread and returns at once, which
     * is why callers must ping before relying on it.
     */
    public void start() {
        try {
            controlServer.start(printWriter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
