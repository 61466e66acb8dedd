/*
 * Builder contract that collects several ParamsRequest entries and then builds a ParamsRequester
 * or runs the batch as a get or a set. The Callback receives the list of response events on
 * success or failure.
 */
package com.telnevia.ble.request;

import com.telnevia.ble.entity.ResponseEvent;

import java.util.List;

/**
 * 通用参数请求构建器：添加多个请求后一起获取或设置
 */
public interface GeneralParamsRequesterBuilder extends ParamsRequesterBuilder {
    void addRequest(ParamsRequest request);

    void setCallback(Callback callback);

    ParamsRequester build();

    void buildAndExecGet();

    void buildAndExecSet();

    interface Callback {
        void onSuccess(List<ResponseEvent> responses);

        void onFail(List<ResponseEvent> responses);
    }
}
