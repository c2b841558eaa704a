package org.cocos2dx.lib;

/**
 * 网页游戏界面
 */
public class Cocos2dxWebGameActivity extends Cocos2dxWebView {
}
