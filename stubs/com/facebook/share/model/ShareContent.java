// Stand-in for the Facebook share content base: what a share dialog posts.
package com.facebook.share.model;

public abstract class ShareContent {
}
