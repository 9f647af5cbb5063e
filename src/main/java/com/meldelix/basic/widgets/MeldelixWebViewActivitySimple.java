package com.meldelix.basic.widgets;

/**
 * The web page opened by loadUrl types other than 2, 3 and 4.
 */
public class MeldelixWebViewActivitySimple extends MeldelixWebViewActivity {
}
