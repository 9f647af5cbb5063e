/*
 * Keeps one HttpDns service that resolves domains to IP addresses and pre-resolves a growing list
 * of hosts. onCreate builds the service from the activity's application context. It must run
 * before setPreResoveHosts, isPreResove or getAddrByName, since they use the static service and
 * host list that onCreate creates. All fields are static, so every caller shares the same service
 * and list.
 */
package com.utils.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpDnsSDK {
    private static HttpDnsSDK httpDnsObj = null;
    private static ArrayList<String> preResoveHosts;
    private static Activity activity;
    private static HttpDnsService httpdns;
    public static final String accountID = "YOUR_ACCOUNT_ID";//阿里云账号ID;
    private static Context cxt;
    /**
     * Creates the object on the first call; later calls return that same object.
     */
    public static HttpDnsSDK getInstance() {
        if (httpDnsObj == null) {
            httpDnsObj = new HttpDnsSDK();
        }
        return httpDnsObj;
    }
    
    public void onCreate(Activity activity, Bundle onSavedInstanceState) { 
        this.activity = activity;
        cxt = activity.getApplicationContext();
        initHttpDns();
    }
    
    private void initHttpDns() {
        httpdns = HttpDns.getService(cxt, accountID);
        // Asks the service to resolve its registered hosts again after the network changes.
        httpdns.setPreResolveAfterNetworkChanged(true);
        // Each onCreate starts a fresh, empty local host list.
        preResoveHosts = new ArrayList<String>();
    }

    public void setPreResoveHosts(HashMap<String, String> hostMap) {
        try {
            String ipAddress = hostMap.get("ipAddress");
            // Duplicates are skipped so each value appears once; on each new value, the whole list
            // is handed to the service.
            if (isPreResove(ipAddress)) {
                return;
            }
            preResoveHosts.add(ipAddress);
                httpdns.setPreResolveHosts(preResoveHosts);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Boolean isPreResove(String ip) {
        for (String host : preResoveHosts) {
            // The equals match is exact and case-sensitive.
            if(host.equals(ip)) {
                return true;
            }
        }
            
        return false;
    }
    
    public String getAddrByName(HashMap<String, String> hostMap) {
        String ipStr = "";
        try {
            ipStr = httpdns.getIpByHostAsync(hostMap.get("domain")); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception, null or empty result all give back the map's domain value, so callers
        // always get a usable name.
        if(ipStr == null || "".equals(ipStr)) {
            ipStr = hostMap.get("domain");
        }
        LOG.d("====ipStr=======" + ipStr);
        return ipStr;
    }
    
}
