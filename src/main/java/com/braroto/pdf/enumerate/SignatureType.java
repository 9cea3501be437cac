package com.braroto.pdf.enumerate;

/**
 * 签章类型
 */
public enum SignatureType
{
    /**
     * 按坐标签章
     */
    XYSIGN,
    /**
     * 骑缝章
     */
    QFSIGN,
    /**
     * 每页盖章
     */
    EVERYSIGN,
    /**
     * 关键字签章
     */
    KEYWORDSIGN
}
