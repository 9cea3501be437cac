package com.braroto.web;

import com.alibaba.fastjson.JSONObject;

/**
 * http请求结果
 */
public class HttpClientResult
{
    /**
     * http状态码
     */
    private final int code;
    /**
     * 解析后的响应体
     */
    private final JSONObject content;

    /**
     * @param code http状态码
     * @param content 解析后的响应体
     */
    public HttpClientResult(int code, JSONObject content)
    {
        this.code = code;
        this.content = content;
    }

    /**
     * @return http状态码
     */
    public int getCode()
    {
        return code;
    }

    /**
     * @return 解析后的响应体
     */
    public JSONObject getContent()
    {
        return content;
    }
}
