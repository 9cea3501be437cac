/*
 * Settings for keyword stamping: only the keyword and the two offsets are set, and
 * getSignatureType reports KEYWORDSIGN. The offsets are added to the lower-left corner of each
 * occurrence's first character.
 */
package com.braroto.pdf.signature;

import com.braroto.pdf.enumerate.SignatureType;

/**
 * 关键字签章配置
 */
public class KeywordSignature extends AbstractSignature
{
    /**
     * @param keyword 关键字
     * @param textOffsetX 相对关键字的x轴偏移量
     * @param textOffsetY 相对关键字的y轴偏移量
     */
    public KeywordSignature(String keyword, float textOffsetX, float textOffsetY)
    {
        this.keyword = keyword;
        this.textOffsetX = textOffsetX;
        this.textOffsetY = textOffsetY;
    }

    @Override
    public SignatureType getSignatureType()
    {
        return SignatureType.KEYWORDSIGN;
    }
}
