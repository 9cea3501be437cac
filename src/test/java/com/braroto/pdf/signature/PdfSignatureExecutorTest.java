/*
 * Tests PdfSignatureExecutor.doExecute end to end. makePdf and makeSeal build a three-page A4 file
 * and a transparent seal, and stamp runs doExecute on a plain stamper and rereads the output.
 * seals collects each annotation that carries a signId, checks its subtype and id, and returns its
 * page and normalized rectangle. assertSeals compares the results in page order within 0.2 points.
 * The last test checks the exception class and the message for each input that cannot be stamped.
 */
package com.braroto.pdf.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.braroto.web.bean.WebSignet;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

/**
 * 通过doExecute加盖印章, 读回pdf检查印章注释
 */
public class PdfSignatureExecutorTest
{
    /**
     * Passed to every doExecute call. It is expected in each signId entry, and it is appended to
     * the subtype for XY and every-page stamps.
     */
    private static final String SIGN_ID = "seal-1";

    /**
     * 三页A4, 第2页/Rotate 90; 第1页的关键字分为两个文本块, 第3页的关键字在(100, 500)
     */
    static byte[] makePdf() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        // BaseFont.createFont gives Helvetica by default. At size 12 its width for "Sign: " is
        // 30.68 points, which places "SEAL" on page 1.
        BaseFont font = BaseFont.createFont();
        PdfContentByte canvas = writer.getDirectContent();
        for (int page = 1; page <= 3; page++)
        {
            if (page > 1)
            {
                document.newPage();
            }
            canvas.beginText();
            canvas.setFontAndSize(font, 12);
            canvas.setTextMatrix(100, 500);
            canvas.showText(page == 1 ? "Sign: SE" : page == 2 ? "Page two" : "SEAL");
            if (page == 1)
            {
                canvas.showText("AL");
            }
            canvas.endText();
        }
        document.close();
        PdfReader reader = new PdfReader(out.toByteArray());
        // The rotation is written into the page dictionary after the text, so the text keeps
        // unrotated coordinates.
        reader.getPageN(2).put(PdfName.ROTATE, new PdfNumber(90));
        out = new ByteArrayOutputStream();
        new PdfStamper(reader, out).close();
        return out.toByteArray();
    }

    /**
     * 192x96像素的红色椭圆, 透明背景
     */
    static WebSignet makeSeal() throws Exception
    {
        BufferedImage image = new BufferedImage(192, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.drawOval(2, 2, 188, 92);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        WebSignet webSignet = new WebSignet();
        webSignet.setImage(Base64.toBase64String(out.toByteArray()));
        return webSignet;
    }

    private static PdfReader stamp(WebSignet webSignet, AbstractSignature signature) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A plain PdfStamper is used rather than createSignature, so only the placed annotations
        // are tested.
        PdfStamper stamper = new PdfStamper(new PdfReader(makePdf()), out);
        new PdfSignatureExecutor().doExecute(stamper, webSignet, signature, SIGN_ID);
        stamper.close();
        return new PdfReader(out.toByteArray());
    }

    /**
     * 每个印章注释: 页码及规范化后的矩形 {page, llx, lly, urx, ury}, 并检查subtype与signId
     */
    static List<float[]> seals(PdfReader reader, String subtype)
    {
        List<float[]> seals = new ArrayList<>();
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
        {
            PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
            for (int i = 0; annots != null && i < annots.size(); i++)
            {
                PdfDictionary annot = annots.getAsDict(i);
                if (!annot.contains(new PdfName("signId")))
                {
                    continue;
                }
                assertEquals(new PdfName(subtype), annot.getAsName(PdfName.SUBTYPE));
                assertEquals(SIGN_ID, annot.getAsString(new PdfName("signId")).toUnicodeString());
                Rectangle rect = PdfReader.getNormalizedRectangle(annot.getAsArray(PdfName.RECT));
                seals.add(new float[]{page, rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop()});
            }
        }
        return seals;
    }

    private static void assertSeals(List<float[]> actual, float[]... expected)
    {
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++)
        {
            assertArrayEquals(expected[i], actual.get(i), 0.2f);
        }
    }

    @Test
    public void xySignStampsTheFirstPageAtTheCoordinates() throws Exception
    {
        PdfReader reader = stamp(makeSeal(), new XYSignature(100, 200, 3));
        // The 192x96 pixel seal becomes a 144x72 point rectangle at 0.75 points per pixel: 100 +
        // 144 = 244 and 200 + 72 = 272.
        assertSeals(seals(reader, "AYY:AddSeal," + SIGN_ID), new float[]{3, 100, 200, 244, 272});
    }

    @Test
    public void everySignStampsEachListedPageAndTurnsTheSealOnRotatedPages() throws Exception
    {
        // 第2页旋转90度: 印章转为72x144, 矩形由iText换算到未旋转的页面坐标
        PdfReader reader = stamp(makeSeal(), new EverySignature(100, 200, 1, 2));
        // On page 2 the visible rectangle spans x 100..172 and y 200..344. Mapped back, unrotated
        // x = 595 - visible y (251..395) and unrotated y = visible x (100..172).
        assertSeals(seals(reader, "AYY:AddSeal," + SIGN_ID),
                new float[]{1, 100, 200, 244, 272}, new float[]{2, 251, 100, 395, 172});
    }

    /**
     * Each strip is 192 / 3 = 64 pixels, or 48 points, wide. Centred on a portrait page, its
     * bottom is (842 - 72) / 2 = 385. On page 2 the visible height of 595 gives (595 - 72) / 2 =
     * 261.5, which becomes the unrotated x.
     */
    @Test
    public void qfSignCutsTheSealAcrossAllPages() throws Exception
    {
        // 三条48x72的印章分别贴在每页右边缘, 垂直居中或以offsetY为底边
        assertSeals(seals(stamp(makeSeal(), new QFSignature(0)), "AYY:AddSeal"),
                new float[]{1, 546.9f, 385, 595, 457}, new float[]{2, 261.5f, 793.9f, 333.5f, 842},
                new float[]{3, 546.9f, 385, 595, 457});
        // With offsetY 300, portrait pages get y 300..372. Page 2 gets unrotated x from 595 - 372
        // to 595 - 300, that is 223..295.
        assertSeals(seals(stamp(makeSeal(), new QFSignature(300)), "AYY:AddSeal"),
                new float[]{1, 546.9f, 300, 595, 372}, new float[]{2, 223, 793.9f, 295, 842},
                new float[]{3, 546.9f, 300, 595, 372});
    }

    @Test
    public void keywordSignStampsEveryOccurrence() throws Exception
    {
        // 第1页 "SE"+"AL" 分属两个文本块, 起点100 + "Sign: "的宽度30.68; 左下角在下降线 500 - 2.48
        PdfReader reader = stamp(makeSeal(), new KeywordSignature("SEAL", -20, 10));
        // The offsets are added to the corner: page 1 gives 130.68 - 20 = 110.68 and 497.52 + 10 =
        // 507.52, and page 3 gives 100 - 20 = 80.
        assertSeals(seals(reader, "AYY:AddSeal"),
                new float[]{1, 110.68f, 507.52f, 254.68f, 579.52f}, new float[]{3, 80, 507.52f, 224, 579.52f});
    }

    @Test
    public void doExecuteRejectsWhatItCannotStamp() throws Exception
    {
        assertFails(makeSeal(), new EverySignature(100, 200), IllegalArgumentException.class, "未设置页码数");
        assertFails(makeSeal(), new KeywordSignature("", 0, 0), IllegalArgumentException.class, "关键字不能为空");
        // The class must be exactly RuntimeException, and only the cause's message is compared.
        RuntimeException missing = assertFails(makeSeal(), new KeywordSignature("absent", 0, 0), RuntimeException.class, null);
        assertEquals("未搜索到关键字", missing.getCause().getMessage());
        WebSignet broken = new WebSignet();
        broken.setImage(Base64.toBase64String("not an image".getBytes("UTF-8")));
        // Bytes that ImageIO cannot decode must come out as an IllegalArgumentException with the
        // image-data message.
        assertFails(broken, new XYSignature(100, 200, 1), IllegalArgumentException.class, "印模数据异常");
    }

    private static RuntimeException assertFails(WebSignet webSignet, AbstractSignature signature, Class<?> type, String message) throws Exception
    {
        try
        {
            stamp(webSignet, signature);
        }
        catch (RuntimeException ex)
        {
            assertEquals(type, ex.getClass());
            if (message != null)
            {
                assertEquals(message, ex.getMessage());
            }
            return ex;
        }
        // fail throws an AssertionError, which a RuntimeException catch never receives. The return
        // null only satisfies the compiler.
        fail("no exception for " + signature.getSignatureType());
        return null;
    }
}
