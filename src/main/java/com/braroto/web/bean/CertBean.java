package com.braroto.web.bean;

/**
 * 签章服务签发的证书
 */
public class CertBean
{
    /**
     * DER证书的Base64
     */
    private String cert;

    /**
     * @return DER证书的Base64
     */
    public String getCert()
    {
        return cert;
    }

    /**
     * @param cert DER证书的Base64
     */
    public void setCert(String cert)
    {
        this.cert = cert;
    }
}
