// Stand-in for the Alibaba HttpDNS client: hands out a service that resolves with the system
// resolver (InetAddress) instead of the vendor's HTTP DNS servers.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
    public static HttpDnsService getService(Context context, String accountId) {
        return new HttpDnsService(context.getApplicationContext());
    }
}
