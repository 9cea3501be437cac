/*
 * Implements iText's ExternalSignature by sending data to the remote signing service instead of
 * signing with a local key. The constructor fixes the algorithm names that iText reads through the
 * two getters, and the company name and tax number that select the key on the service. sign posts
 * those two identifiers with the data and returns the decoded signature bytes. Transport and
 * service errors become RuntimeException, because the interface method declares no checked
 * exception.
 */
package com.braroto.pdf.signature.web;

import com.alibaba.fastjson.JSONObject;
import com.braroto.web.HttpClientResult;
import com.braroto.web.HttpClientUtils;
import com.itextpdf.text.pdf.security.ExternalSignature;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.bouncycastle.util.encoders.Base64;

/**
 * 服务端签名, 密钥由签章服务保管
 */
public class ServerSignature implements ExternalSignature
{
    /**
     * 加密算法
     */
    private final String encryptionAlgorithm;
    /**
     * 摘要算法
     */
    private final String hashAlgorithm;
    /**
     * 密钥持有者名称
     */
    private final String corpName;
    /**
     * 密钥持有者税号
     */
    private final String corpTaxNO;

    /**
     * @param encryptionAlgorithm 加密算法
     * @param hashAlgorithm 摘要算法
     * @param corpName 密钥持有者名称
     * @param corpTaxNO 密钥持有者税号
     */
    public ServerSignature(String encryptionAlgorithm, String hashAlgorithm, String corpName, String corpTaxNO)
    {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.corpName = corpName;
        this.corpTaxNO = corpTaxNO;
    }

    @Override
    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    @Override
    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    /**
     * 由签章服务对数据签名
     *
     * @param message 待签名数据
     *
     * @return 签名值
     */
    @Override
    public byte[] sign(byte[] message)
    {
        try
        {
            JSONObject param = new JSONObject();
            param.put("corpName", corpName);
            param.put("corpTaxNO", corpTaxNO);
            // The data is Base64-encoded because the JSON body carries only text.
            param.put("data", Base64.toBase64String(message));
            HttpClientResult result = HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/Sign", param);
            // Success needs both HTTP 200 and a Code of 0 in the body; otherwise the whole
            // response body becomes the exception message.
            if (result.getCode() != HttpURLConnection.HTTP_OK || result.getContent().getInteger("Code") != 0)
            {
                throw new RuntimeException(String.valueOf(result.getContent()));
            }
            // The signature is read from Data.signature and decoded back from Base64 into raw
            // bytes.
            return Base64.decode(result.getContent().getJSONObject("Data").getString("signature"));
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
