package com.meldelix.basic.widgets;

/**
 * The web page opened by loadUrl type 4.
 */
public class MeldelixWebViewActivityMars extends MeldelixWebViewActivity {
}
