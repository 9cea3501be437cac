/*
 * Finds every occurrence of a keyword in a PDF's text and returns its page and the lower-left
 * corner of its first character. For each page, a fresh CharacterListener builds the page text one
 * character at a time, together with a parallel list of corners, so a string index into the text
 * is also an index into the corners. Matching is done per page, so text that continues onto the
 * next page is never joined.
 */
package com.braroto.pdf.utils;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * pdf关键字坐标提取
 */
public class KeywordExtractor
{
    /**
     * 查找关键字在每一页中的所有位置
     *
     * @param reader pdf读取类
     * @param keyword 关键字
     *
     * @return 关键字位置集合, 按页码顺序
     */
    public static List<KeywordPosition> getKeywordPositions(PdfReader reader, String keyword) throws IOException
    {
        List<KeywordPosition> positions = new ArrayList<>();
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
        {
            // 按单个字符收集文本及其左下角坐标, 关键字可能分散在多个文本块中
            CharacterListener listener = parser.processContent(page, new CharacterListener());
            String text = listener.text.toString();
            int index = text.indexOf(keyword);
            while (index >= 0)
            {
                // The text and the corners have equal length, so the match index points straight
                // to the first character's corner.
                Vector corner = listener.corners.get(index);
                positions.add(new KeywordPosition(page, corner.get(Vector.I1), corner.get(Vector.I2)));
                // The search resumes after the end of the match, so overlapping matches are
                // skipped: "AAA" in "AAAA" is found only at 0.
                index = text.indexOf(keyword, index + keyword.length());
            }
        }
        return positions;
    }

    /**
     * 逐字符记录页面文本及每个字符的左下角
     */
    private static class CharacterListener implements RenderListener
    {
        /**
         * The text and the corners grow together, one entry each per character.
         */
        private final StringBuilder text = new StringBuilder();
        private final List<Vector> corners = new ArrayList<>();

        @Override
        public void renderText(TextRenderInfo renderInfo)
        {
            for (TextRenderInfo character : renderInfo.getCharacterRenderInfos())
            {
                // The descent line lies below the baseline, so y is lower than the text origin:
                // 500 - 2.48 for 12-point Helvetica.
                Vector start = character.getDescentLine().getStartPoint();
                String value = character.getText();
                // One glyph can yield more than one char. Each char gets the same corner so that
                // the two lists stay aligned.
                for (int i = 0; i < value.length(); i++)
                {
                    text.append(value.charAt(i));
                    corners.add(start);
                }
            }
        }

        /**
         * Text-block boundaries and images do not affect matching, so these callbacks do nothing.
         */
        @Override
        public void beginTextBlock()
        {
        }

        @Override
        public void endTextBlock()
        {
        }

        @Override
        public void renderImage(ImageRenderInfo renderInfo)
        {
        }
    }
}
