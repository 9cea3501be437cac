package com.braroto.pdf.signature;

import com.braroto.pdf.enumerate.SignatureType;

/**
 * 印章签名配置, 每种签章类型一个子类, 只设置该类型用到的值
 */
public abstract class AbstractSignature
{
    /**
     * 页码, 从1开始
     */
    protected int[] pages;
    /**
     * 印章左下角x坐标
     */
    protected float x;
    /**
     * 印章左下角y坐标
     */
    protected float y;
    /**
     * 骑缝章底边y坐标, 不大于0时垂直居中
     */
    protected float qfOffsetY;
    /**
     * 关键字
     */
    protected String keyword;
    /**
     * 相对关键字的x轴偏移量
     */
    protected float textOffsetX;
    /**
     * 相对关键字的y轴偏移量
     */
    protected float textOffsetY;

    /**
     * @return 签章类型
     */
    public abstract SignatureType getSignatureType();

    /**
     * @return 页码, 从1开始
     */
    public int[] getPages()
    {
        return pages;
    }

    /**
     * @return 印章左下角x坐标
     */
    public float getX()
    {
        return x;
    }

    /**
     * @return 印章左下角y坐标
     */
    public float getY()
    {
        return y;
    }

    /**
     * @return 骑缝章底边y坐标, 不大于0时垂直居中
     */
    public float getQfOffsetY()
    {
        return qfOffsetY;
    }

    /**
     * @return 关键字
     */
    public String getKeyword()
    {
        return keyword;
    }

    /**
     * @return 相对关键字的x轴偏移量
     */
    public float getTextOffsetX()
    {
        return textOffsetX;
    }

    /**
     * @return 相对关键字的y轴偏移量
     */
    public float getTextOffsetY()
    {
        return textOffsetY;
    }
}
