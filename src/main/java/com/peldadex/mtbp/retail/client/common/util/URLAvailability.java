/*
 * Checks whether an HTTP URL answers with status 200 and, if it does, returns the URL the
 * connection finally reached. isConnect resets the shared static result, lets a new instance run
 * connectState, and then reads the result back. The connection, response code and result all live
 * in static fields, and because isConnect locks on the class, checks made through it run one at a
 * time.
 */
package com.peldadex.mtbp.retail.client.common.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

public class URLAvailability
{
    private String url;

    private static URL connectUrl;

    private static HttpURLConnection connection;

    /**
     * -1 means no response has been read yet; isConnect resets it before each check.
     */
    private static int responseCode = -1;

    /**
     * Holds the final URL of the last check that got status 200, or null.
     */
    private static String succ;

    private String firstFailTime = null;

    private int retryCount = 0;

    private static boolean connected = false;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public static String getSucc()
    {
        return succ;
    }

    public static void setSucc(String succ)
    {
        URLAvailability.succ = succ;
    }

    /**
     * 判断是否的IP是否能连接上
     * 
     * @param url
     * @return
     */
    public static synchronized String isConnect(String url)
    {
        responseCode = -1;
        succ = null;
        if(url != null && url.length() > 0)
        {
            URLAvailability address = new URLAvailability();
            address.connectState(url);
        }

        // A non-200 answer, a malformed URL or repeated I/O failures leave this null.
        return succ;
    }

    private synchronized void connectState(String url)
    {
        this.setUrl(url);
        int i = 0;
        // Any other exception counts as a failure, so a URL gets at most two such attempts before
        // the method gives up.
        while(i < 2)
        {
            try
            {
                connectUrl = new URL(this.getUrl());
                connection = (HttpURLConnection)connectUrl.openConnection();
                responseCode = connection.getResponseCode();

                if(responseCode == 200)
                {
                    // getURL reflects any redirects the connection followed, so it can differ from
                    // the URL that was requested.
                    URLAvailability.setSucc(connection.getURL().toString());
                }

                break;
            }
            catch(UnknownHostException e)
            {
                // 主机无法解析时等待后重试，不计入失败次数
                if(this.firstFailTime == null)
                {
                    this.firstFailTime =
                        DateFormat.getDateTimeInstance().format(new Date());
                }
                try
                {
                    retryCount++;
                    // Waits 180000 ms (three minutes) and then retries through a nested call; this
                    // repeats with no limit for as long as the host cannot be resolved.
                    Thread.sleep(180000);
                }
                catch(InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
                this.connectState(this.getUrl());

                if(this.retryCount != 0)
                {
                    this.firstFailTime =
                        DateFormat.getDateTimeInstance().format(new Date());
                }
                break;
            }
            catch(Exception e)
            {
                i++;
            }
            finally
            {
                // Runs after each attempt, including after break, so each attempt's connection is
                // disconnected.
                if(connection != null)
                {
                    connection.disconnect();
                }
            }
        }

    }
}
