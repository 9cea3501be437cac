/*
 * Sends one JSON POST per call over HttpURLConnection and returns the status together with the
 * body parsed as JSON. doPostJSON resolves the target address, writes the UTF-8 body, and reads
 * either the normal stream or the error stream depending on the status. It disconnects in finally
 * on every path. Error statuses are returned rather than thrown, so callers must check getCode.
 */
package com.braroto.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * http请求工具
 *
 * 设置系统属性signet.service.url (如 http://127.0.0.1:8089) 时, 以其替换每个请求地址的协议与主机
 */
public class HttpClientUtils
{
    /**
     * 以UTF-8 JSON请求体发送POST请求
     *
     * @param url 请求地址
     * @param param 请求参数
     *
     * @return http状态码及解析后的响应体, 错误状态码同样返回
     */
    public static HttpClientResult doPostJSON(String url, JSONObject param) throws IOException
    {
        URL target = new URL(url);
        String serviceUrl = System.getProperty("signet.service.url");
        if (serviceUrl != null && serviceUrl.length() > 0)
        {
            // getFile keeps the path and the query. Trailing slashes are stripped from the
            // property so the joined address has one slash before the path, such as "/api/Sign".
            target = new URL(serviceUrl.replaceAll("/+$", "") + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(param.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Statuses of 400 or above carry their body on the error stream, which can be null.
            // The null check below then leaves the body empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null)
            {
                try (InputStream stream = in)
                {
                    stream.transferTo(body);
                }
            }
            // The body is decoded as UTF-8 before it is parsed.
            return new HttpClientResult(code, JSON.parseObject(body.toString(StandardCharsets.UTF_8)));
        }
        finally
        {
            connection.disconnect();
        }
    }
}
