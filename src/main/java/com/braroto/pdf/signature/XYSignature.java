package com.braroto.pdf.signature;

import com.braroto.pdf.enumerate.SignatureType;

/**
 * 按坐标签章配置
 */
public class XYSignature extends AbstractSignature
{
    /**
     * @param x 印章左下角x坐标
     * @param y 印章左下角y坐标
     * @param page 页码, 从1开始
     */
    public XYSignature(float x, float y, int page)
    {
        this.x = x;
        this.y = y;
        this.pages = new int[]{page};
    }

    @Override
    public SignatureType getSignatureType()
    {
        return SignatureType.XYSIGN;
    }
}
