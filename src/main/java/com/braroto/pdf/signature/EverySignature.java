package com.braroto.pdf.signature;

import com.braroto.pdf.enumerate.SignatureType;

/**
 * 每页盖章配置
 */
public class EverySignature extends AbstractSignature
{
    /**
     * @param x 印章左下角x坐标
     * @param y 印章左下角y坐标
     * @param pages 页码, 从1开始
     */
    public EverySignature(float x, float y, int... pages)
    {
        this.x = x;
        this.y = y;
        this.pages = pages;
    }

    @Override
    public SignatureType getSignatureType()
    {
        return SignatureType.EVERYSIGN;
    }
}
