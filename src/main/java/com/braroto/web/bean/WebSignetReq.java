package com.braroto.web.bean;

/**
 * 印章取用信息
 */
public class WebSignetReq
{
    /**
     * 用户名
     */
    private String user;
    /**
     * 密码
     */
    private String password;
    /**
     * 印章序列号
     */
    private String keysn;
    /**
     * 印章密码, 可为空
     */
    private String keyPassword;
    /**
     * 盐值
     */
    private String salt;

    /**
     * @return 用户名
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @param user 用户名
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * @return 密码
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @param password 密码
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * @return 印章序列号
     */
    public String getKeysn()
    {
        return keysn;
    }

    /**
     * @param keysn 印章序列号
     */
    public void setKeysn(String keysn)
    {
        this.keysn = keysn;
    }

    /**
     * @return 印章密码, 可为空
     */
    public String getKeyPassword()
    {
        return keyPassword;
    }

    /**
     * @param keyPassword 印章密码, 可为空
     */
    public void setKeyPassword(String keyPassword)
    {
        this.keyPassword = keyPassword;
    }

    /**
     * @return 盐值
     */
    public String getSalt()
    {
        return salt;
    }

    /**
     * @param salt 盐值
     */
    public void setSalt(String salt)
    {
        this.salt = salt;
    }
}
