/*
 * Packs a message code, its text and a listener into a Runnable, so delivery can be scheduled like
 * any task. run passes the pair to the listener if one was given.
 */
package com.symetor.ccbnetpay.util;

/**
 * 消息提醒
 *
 */
public class SyncMessageReminder implements Runnable
{
    /** 回调函数接口 */
    public static interface OnSyncMessageReceivedListener
    {
        /**
         * messageId is the code given to the constructor, or -1 only if that was passed.
         */
        void receivedMessage(int messageId, String message);
    }

    /** 消息编码 */
    private int messageCode = -1;

    /** 文本 */
    private String messageText = null;

    /** 回调函数 */
    private OnSyncMessageReceivedListener listener = null;

    /** 构造函数 */
    public SyncMessageReminder(int messageCode, String message, OnSyncMessageReceivedListener listener)
    {
        this.messageCode = messageCode;
        this.messageText = message;
        this.listener = listener;
    }

    /** 执行回调函数 */
    @Override
    public void run()
    {
        // Read once into a local so the null check and the call use the same reference.
        OnSyncMessageReceivedListener listener = this.listener;
        if (listener != null)
        {
            listener.receivedMessage(this.messageCode, this.messageText);
        }
    }
}
