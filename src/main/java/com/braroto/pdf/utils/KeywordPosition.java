package com.braroto.pdf.utils;

/**
 * 关键字在pdf中的位置
 */
public class KeywordPosition
{
    /**
     * 页码, 从1开始
     */
    private final int page;
    /**
     * 关键字首字符左下角x坐标
     */
    private final float x;
    /**
     * 关键字首字符左下角y坐标
     */
    private final float y;

    /**
     * @param page 页码, 从1开始
     * @param x 关键字首字符左下角x坐标
     * @param y 关键字首字符左下角y坐标
     */
    public KeywordPosition(int page, float x, float y)
    {
        this.page = page;
        this.x = x;
        this.y = y;
    }

    /**
     * @return 页码, 从1开始
     */
    public int getPage()
    {
        return page;
    }

    /**
     * @return 关键字首字符左下角x坐标
     */
    public float getX()
    {
        return x;
    }

    /**
     * @return 关键字首字符左下角y坐标
     */
    public float getY()
    {
        return y;
    }
}
