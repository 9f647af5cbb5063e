/*
 * Holds one package-private constant, the expansion download public key string.
 */
package org.cocos2dx.obb;

public class ObbExpansionConfig {

    static final String expansionDownloadPublickey = "YOUR_BASE64_PUBLIC_KEY";
}
