/*
 * Event object that carries only the code a receiver checks to decide whether to refresh.
 */
package com.valsadex.user.event;

/**
 * EventBus刷新事件，requestCode区分来源
 */
public class RefreshEvent {

    public int requestCode;

    public RefreshEvent(int requestCode) {
        this.requestCode = requestCode;
    }
}
