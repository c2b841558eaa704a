package org.cocos2dx.lib;

/**
 * 网页工具界面(充值)
 */
public class Cocos2dxWebToolsActivity extends Cocos2dxWebView {
}
