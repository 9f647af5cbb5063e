// Stand-in for the Alibaba HttpDNS service: resolves hosts on background threads with InetAddress
// and caches the answers; a network change re-resolves the pre-resolved hosts when asked to.
package com.alibaba.sdk.android.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    private final Context context;
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private ArrayList<String> preResolveHosts = new ArrayList<>();
    private BroadcastReceiver networkReceiver;

    HttpDnsService(Context context) {
        this.context = context;
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
        if (enable && networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    cache.clear();
                    setPreResolveHosts(preResolveHosts);
                }
            };
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        preResolveHosts = new ArrayList<>(hosts);
        for (String host : preResolveHosts) {
            resolve(host);
        }
    }

    /**
     * Never blocks: the cached address, or null while a lookup starts in the background.
     */
    public String getIpByHostAsync(String host) {
        String ip = cache.get(host);
        if (ip == null) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        new Thread(() -> {
            try {
                cache.put(host, InetAddress.getByName(host).getHostAddress());
            } catch (Exception e) {
                // unknown host: nothing cached
            }
        }).start();
    }
}
