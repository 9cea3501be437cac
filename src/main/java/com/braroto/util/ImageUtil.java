/*
 * Helpers for seal images: rotation by quarter turns and cutting into equal vertical strips. Both
 * methods decode the bytes through readImage, which turns an unrecognised format into an
 * IOException, and both re-encode their results as PNG through toPng. cutImage turns that
 * IOException into an IllegalArgumentException.
 */
package com.braroto.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 印章图片处理工具
 */
public class ImageUtil
{
    /**
     * 按90度的整数倍旋转图片, 保留透明度
     *
     * @param image 图片数据
     * @param degrees 顺时针旋转角度, 负数为逆时针
     *
     * @return 旋转后的PNG图片数据
     */
    public static byte[] rotateImage(byte[] image, int degrees) throws IOException
    {
        BufferedImage source = readImage(image);
        int width = source.getWidth();
        int height = source.getHeight();
        // Reduces degrees to quarter turns from 0 to 3: -90 gives (-1 % 4 + 4) % 4 = 3, 450 gives
        // 1, and 45 truncates to 0.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        // Odd turns swap width and height. ARGB keeps the source's alpha.
        BufferedImage target = turns % 2 == 0
                ? new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
                : new BufferedImage(height, width, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int argb = source.getRGB(x, y);
                switch (turns)
                {
                    // Clockwise turn: pixel (x, y) goes to (height-1-y, x). In a 192x96 image, (0,
                    // 0) lands at (95, 0), the top-right of the 96-wide target.
                    case 1: target.setRGB(height - 1 - y, x, argb); break;
                    case 2: target.setRGB(width - 1 - x, height - 1 - y, argb); break;
                    // Counter-clockwise turn: (0, 0) lands at (0, 191), the bottom-left corner.
                    case 3: target.setRGB(y, width - 1 - x, argb); break;
                    default: target.setRGB(x, y, argb);
                }
            }
        }
        return toPng(target);
    }

    /**
     * 将图片从左到右竖向切割为等宽的n条
     *
     * @param image 图片数据
     * @param n 切割条数
     *
     * @return 每条的PNG图片数据, 自左向右
     */
    public static List<byte[]> cutImage(byte[] image, int n)
    {
        try
        {
            BufferedImage source = readImage(image);
            // Integer division drops leftover columns: 100 / 3 gives 33-pixel strips and loses one
            // column. n of 0 throws ArithmeticException.
            int stripWidth = source.getWidth() / n;
            List<byte[]> strips = new ArrayList<>();
            for (int i = 0; i < n; i++)
            {
                strips.add(toPng(source.getSubimage(i * stripWidth, 0, stripWidth, source.getHeight())));
            }
            return strips;
        }
        catch (IOException ex)
        {
            throw new IllegalArgumentException("印模数据异常", ex);
        }
    }

    private static BufferedImage readImage(byte[] image) throws IOException
    {
        // ImageIO.read returns null when no installed reader recognises the bytes.
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null)
        {
            throw new IOException("无法识别的图片格式");
        }
        return source;
    }

    private static byte[] toPng(BufferedImage image) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
