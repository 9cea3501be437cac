/*
 * Command-line example that fetches a company seal from the signing service with a user, a
 * password and a key serial number. It stamps the seal on the input PDF, placed according to the
 * words after the fifth argument, and signs the result with SHA256WITHRSA into the output file.
 * One signId is generated here and passed to both doExecute and signFile, which are called in that
 * order on the same signature stamper.
 */
package com.braroto.example;

import com.braroto.pdf.enumerate.SignFileType;
import com.braroto.pdf.enumerate.SignatureType;
import com.braroto.pdf.signature.AbstractSignature;
import com.braroto.pdf.signature.EverySignature;
import com.braroto.pdf.signature.KeywordSignature;
import com.braroto.pdf.signature.PdfSignatureExecutor;
import com.braroto.pdf.signature.QFSignature;
import com.braroto.pdf.signature.XYSignature;
import com.braroto.web.bean.WebSignet;
import com.braroto.web.bean.WebSignetReq;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 示例: 取用企业印章, 盖章并以SHA256WITHRSA签名
 */
public class SignPdfExample
{
    /**
     * @param args user password keysn in.pdf out.pdf, 然后 XYSIGN x y page | QFSIGN offsetY |
     *             EVERYSIGN x y page... | KEYWORDSIGN keyword offsetX offsetY
     */
    public static void main(String[] args) throws Exception
    {
        WebSignetReq signetReq = new WebSignetReq();
        signetReq.setUser(args[0]);
        signetReq.setPassword(args[1]);
        signetReq.setKeysn(args[2]);
        PdfSignatureExecutor executor = new PdfSignatureExecutor();
        // The seal is fetched before the output file is opened, so a failed lookup leaves no
        // output file behind.
        WebSignet webSignet = executor.getWebSignet(signetReq, false);
        String signId = UUID.randomUUID().toString();
        try (FileOutputStream out = new FileOutputStream(args[4]))
        {
            // A pdfVersion of '\0' keeps the input file's PDF version.
            PdfStamper pdfStamper = PdfStamper.createSignature(new PdfReader(args[3]), out, '\0');
            // With exactly five arguments the copied array is empty, and signature then fails when
            // it reads args[0].
            executor.doExecute(pdfStamper, webSignet, signature(Arrays.copyOfRange(args, 5, args.length)), signId);
            // Only the name part of the output path is passed, so "/tmp/out.pdf" becomes
            // "out.pdf".
            executor.signFile(pdfStamper, webSignet, signId, SignFileType.SHA256WITHRSA, new File(args[4]).getName());
        }
        System.out.println("signed " + args[4] + " as " + webSignet.getCorpName());
    }

    /**
     * valueOf needs the exact upper-case constant name. For example, "EVERYSIGN 100 200 1 2" gives
     * an EverySignature at (100, 200) on pages 1 and 2.
     */
    private static AbstractSignature signature(String[] args)
    {
        switch (SignatureType.valueOf(args[0]))
        {
            case XYSIGN:
                return new XYSignature(Float.parseFloat(args[1]), Float.parseFloat(args[2]), Integer.parseInt(args[3]));
            case QFSIGN:
                return new QFSignature(Float.parseFloat(args[1]));
            case EVERYSIGN:
                return new EverySignature(Float.parseFloat(args[1]), Float.parseFloat(args[2]),
                        Arrays.stream(args, 3, args.length).mapToInt(Integer::parseInt).toArray());
            default:
                // Only KEYWORDSIGN reaches this branch, because the other three constants have
                // their own cases.
                return new KeywordSignature(args[1], Float.parseFloat(args[2]), Float.parseFloat(args[3]));
        }
    }
}
