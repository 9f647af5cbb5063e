package org.cocos2dx.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service that ObbExpansionAlarmReceiver starts when a download is
 * still needed.
 */
public class ObbExpansionService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return ObbExpansionConfig.expansionDownloadPublickey;
    }
}
