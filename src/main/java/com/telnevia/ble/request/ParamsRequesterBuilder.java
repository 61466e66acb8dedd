/*
 * Settings shared by the parameter builders: a tag, resending on timeout, the send count for
 * commands without a reply, and priority.
 */
package com.telnevia.ble.request;

/**
 * 参数请求构建器的公共设置
 */
public interface ParamsRequesterBuilder {
    void setTag(String tag);

    void setResendWhenTimeout(boolean resend);

    void setNoResponseCmdSendTimes(int times);

    void setPriority(int priority);
}
