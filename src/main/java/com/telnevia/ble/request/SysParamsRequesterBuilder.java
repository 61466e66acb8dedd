/*
 * Builds one system parameter request, given through setRequest, and runs it with buildAndExecute.
 */
package com.telnevia.ble.request;

/**
 * 系统参数请求构建器
 */
public interface SysParamsRequesterBuilder extends ParamsRequesterBuilder {
    void setRequest(SysParamsRequest request);

    void buildAndExecute();
}
