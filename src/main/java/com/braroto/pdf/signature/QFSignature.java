/*
 * Settings for a cross-page seal that hold only the strips' bottom y. A value of 0 centres the
 * strips vertically, and getSignatureType reports QFSIGN.
 */
package com.braroto.pdf.signature;

import com.braroto.pdf.enumerate.SignatureType;

/**
 * 骑缝章配置
 */
public class QFSignature extends AbstractSignature
{
    /**
     * @param qfOffsetY 骑缝章底边y坐标, 不大于0时垂直居中
     */
    public QFSignature(float qfOffsetY)
    {
        this.qfOffsetY = qfOffsetY;
    }

    @Override
    public SignatureType getSignatureType()
    {
        return SignatureType.QFSIGN;
    }
}
