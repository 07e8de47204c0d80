package com.fentarex.niu.ui;

/**
 * 闪屏图片的监听者
 *
 */
public abstract class WelcomeAdListener {
    /**
     * 处理所有闪屏的情况，包括没有完成闪屏就跳转等等
     */
    public abstract void onAdFinishOrSkip();

    /**
     * 忽略闪屏 没有图片或者没有网络等异常情况下直接判断的事件
     */
    public void onAdIgnore(){
    }
}
