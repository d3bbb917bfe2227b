package com.cybezo.network.scene;

import com.cybezo.network.Header;
import com.cybezo.network.NetworkException;

import java.util.Set;

/**
 * Builds the final request payload from JSON params or from form fields; failures come out as
 * NetworkException.
 */
public interface RequestConvert {
    /**
     * GET
     *
     * @param requestUrl 请求地址，带查询参数
     * @param headers    请求头
     * @return 返回最终的网络请求数据
     * @throws NetworkException 请求失败时抛出
     */
    String convert(String requestUrl, Set<Header> headers) throws NetworkException;

    /**
     * POST
     *
     * @param requestUrl      请求地址
     * @param jsonBody        json格式的参数，可为null
     * @param formFieldValues 表单field值
     * @param headers         http headers
     * @return 返回的字符串
     */
    String convert(String requestUrl, String jsonBody, Set<NetParams.FormBody> formFieldValues, Set<Header> headers) throws NetworkException;
}
