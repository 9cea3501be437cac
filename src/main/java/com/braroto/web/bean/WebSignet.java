package com.braroto.web.bean;

/**
 * 印章盖章信息, 由签章服务返回
 */
public class WebSignet
{
    /**
     * 印章图片的Base64
     */
    private String image;
    /**
     * 印章宽度, 像素; 0为图片原始大小
     */
    private double imageWidth;
    /**
     * 印章高度, 像素; 0为图片原始大小
     */
    private double imageHeight;
    /**
     * 签名方式; 0为服务端保管密钥并签名
     */
    private int signType;
    /**
     * 企业名称
     */
    private String corpName;
    /**
     * 企业税号
     */
    private String corpTaxNO;
    /**
     * 印章id
     */
    private int signetId;
    /**
     * 印章文字, 用作证书CN
     */
    private String content;
    /**
     * 所在城市
     */
    private String l;
    /**
     * 个人姓名
     */
    private String bossName;
    /**
     * 个人证件号
     */
    private String bossDNumber;

    /**
     * @return 印章图片的Base64
     */
    public String getImage()
    {
        return image;
    }

    /**
     * @param image 印章图片的Base64
     */
    public void setImage(String image)
    {
        this.image = image;
    }

    /**
     * @return 印章宽度, 像素; 0为图片原始大小
     */
    public double getImageWidth()
    {
        return imageWidth;
    }

    /**
     * @param imageWidth 印章宽度, 像素; 0为图片原始大小
     */
    public void setImageWidth(double imageWidth)
    {
        this.imageWidth = imageWidth;
    }

    /**
     * @return 印章高度, 像素; 0为图片原始大小
     */
    public double getImageHeight()
    {
        return imageHeight;
    }

    /**
     * @param imageHeight 印章高度, 像素; 0为图片原始大小
     */
    public void setImageHeight(double imageHeight)
    {
        this.imageHeight = imageHeight;
    }

    /**
     * @return 签名方式; 0为服务端保管密钥并签名
     */
    public int getSignType()
    {
        return signType;
    }

    /**
     * @param signType 签名方式; 0为服务端保管密钥并签名
     */
    public void setSignType(int signType)
    {
        this.signType = signType;
    }

    /**
     * @return 企业名称
     */
    public String getCorpName()
    {
        return corpName;
    }

    /**
     * @param corpName 企业名称
     */
    public void setCorpName(String corpName)
    {
        this.corpName = corpName;
    }

    /**
     * @return 企业税号
     */
    public String getCorpTaxNO()
    {
        return corpTaxNO;
    }

    /**
     * @param corpTaxNO 企业税号
     */
    public void setCorpTaxNO(String corpTaxNO)
    {
        this.corpTaxNO = corpTaxNO;
    }

    /**
     * @return 印章id
     */
    public int getSignetId()
    {
        return signetId;
    }

    /**
     * @param signetId 印章id
     */
    public void setSignetId(int signetId)
    {
        this.signetId = signetId;
    }

    /**
     * @return 印章文字, 用作证书CN
     */
    public String getContent()
    {
        return content;
    }

    /**
     * @param content 印章文字, 用作证书CN
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * @return 所在城市
     */
    public String getL()
    {
        return l;
    }

    /**
     * @param l 所在城市
     */
    public void setL(String l)
    {
        this.l = l;
    }

    /**
     * @return 个人姓名
     */
    public String getBossName()
    {
        return bossName;
    }

    /**
     * @param bossName 个人姓名
     */
    public void setBossName(String bossName)
    {
        this.bossName = bossName;
    }

    /**
     * @return 个人证件号
     */
    public String getBossDNumber()
    {
        return bossDNumber;
    }

    /**
     * @param bossDNumber 个人证件号
     */
    public void setBossDNumber(String bossDNumber)
    {
        this.bossDNumber = bossDNumber;
    }
}
