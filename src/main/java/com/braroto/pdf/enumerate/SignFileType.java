package com.braroto.pdf.enumerate;

/**
 * 签名文件类型, 即签名算法
 */
public enum SignFileType
{
    /**
     * 国密SM2密钥, SM3摘要
     */
    SM3WITHSM2,
    /**
     * RSA密钥, SHA256摘要
     */
    SHA256WITHRSA
}
