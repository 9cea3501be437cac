/*
 * Tests fetching seals and signing PDFs through PdfSignatureExecutor against a SignetService
 * started in-process once for the whole class. The service listens on a free port, and
 * signet.service.url points at it until the class ends. Each signing case fetches a WebSignet,
 * stamps field "seal-1" onto a generated PDF and signs it as the company or the person. It then
 * reads the bytes back and checks for one seal, a signature covering the whole file that verifies,
 * and the service's last savelog record.
 */
package com.braroto.pdf.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.braroto.pdf.enumerate.SignFileType;
import com.braroto.stub.SignetService;
import com.braroto.web.bean.WebSignet;
import com.braroto.web.bean.WebSignetReq;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 取用印章与签名, 签章服务替身在进程内启动
 */
public class SignetServiceJobsTest
{
    private static SignetService service;

    @BeforeClass
    public static void start() throws Exception
    {
        // Port 0 lets the OS choose the port, and the relative path resolves against the working
        // directory.
        service = new SignetService(0, "stubs/signet-service/accounts.json");
        // The URL must be built after construction, because only then is the real port known.
        System.setProperty("signet.service.url", "http://127.0.0.1:" + service.getPort());
    }

    @AfterClass
    public static void stop()
    {
        // Clearing the property keeps this URL from leaking into other test classes run in the
        // same JVM.
        System.clearProperty("signet.service.url");
        service.stop();
    }

    /**
     * The user is always "demo"; only the keysn and password vary between cases.
     */
    private static WebSignetReq request(String keysn, String password)
    {
        WebSignetReq signetReq = new WebSignetReq();
        signetReq.setUser("demo");
        signetReq.setPassword(password);
        signetReq.setKeysn(keysn);
        return signetReq;
    }

    @Test
    public void getWebSignetFetchesTheCompanySealAndThePersonalSignature() throws Exception
    {
        // The flag chooses between the company seal and the personal signature. The service draws
        // the seal 200 px wide and the signature 240 px wide, so the widths checked below show
        // which call was made.
        WebSignet seal = new PdfSignatureExecutor().getWebSignet(request("SEAL-RSA-001", "demo-password"), false);
        WebSignet hand = new PdfSignatureExecutor().getWebSignet(request("SEAL-RSA-001", "demo-password"), true);
        assertEquals("Braroto Trading Co.", seal.getCorpName());
        assertEquals(7, seal.getSignetId());
        assertEquals("Li Lei", hand.getBossName());
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(Base64.decode(seal.getImage()))).getWidth());
        assertEquals(240, ImageIO.read(new ByteArrayInputStream(Base64.decode(hand.getImage()))).getWidth());
        try
        {
            // The service rejects a wrong password with Code 1, so this only passes if the
            // executor throws with the service's JSON answer as the message.
            new PdfSignatureExecutor().getWebSignet(request("SEAL-RSA-001", "wrong"), false);
            fail("wrong password accepted");
        }
        catch (RuntimeException ex)
        {
            assertEquals(1, JSONObject.parseObject(ex.getMessage()).getIntValue("Code"));
        }
    }

    /**
     * 盖章后签名, 读回并校验签名
     */
    private static PdfPKCS7 stampAndSign(boolean handsWritten, String keysn, SignFileType signFileType) throws Exception
    {
        PdfSignatureExecutor executor = new PdfSignatureExecutor();
        WebSignetReq signetReq = request(keysn, "demo-password");
        signetReq.setKeyPassword("123456");
        WebSignet webSignet = executor.getWebSignet(signetReq, handsWritten);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With '\0' the PDF version is kept; the signed bytes collect in out.
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(PdfSignatureExecutorTest.makePdf()), out, '\0');
        // The field name "seal-1" ties the stamp, the signature and the checks below together.
        executor.doExecute(stamper, webSignet, new XYSignature(100, 200, 1), "seal-1");
        if (handsWritten)
        {
            executor.signHandsFile(stamper, webSignet, "seal-1", signFileType, "hands.pdf");
        }
        else
        {
            executor.signFile(stamper, webSignet, "seal-1", signFileType, "corp.pdf");
        }
        PdfReader reader = new PdfReader(out.toByteArray());
        // Exactly one seal annotation with this name must be present, so stamping must not
        // duplicate it.
        assertEquals(1, PdfSignatureExecutorTest.seals(reader, "AYY:AddSeal,seal-1").size());
        AcroFields fields = reader.getAcroFields();
        // Fails if any bytes were appended after the signature.
        assertTrue(fields.signatureCoversWholeDocument("seal-1"));
        PdfPKCS7 pkcs7 = fields.verifySignature("seal-1");
        assertTrue(pkcs7.verify());
        // The last record belongs to this call only while tests run one at a time, because logs
        // accumulate across tests.
        JSONObject log = service.getLogs().get(service.getLogs().size() - 1);
        assertEquals(handsWritten ? "hands.pdf" : "corp.pdf", log.getString("filename"));
        assertEquals(keysn, log.getString("keysn"));
        return pkcs7;
    }

    @Test
    public void signFileSignsAsTheCompany() throws Exception
    {
        String subject = stampAndSign(false, "SEAL-RSA-001", SignFileType.SHA256WITHRSA).getSigningCertificate().getSubjectX500Principal().getName();
        assertEquals("L=Shanghai,CN=Braroto Trading Contract Seal,OU=91310000MA1B2C3D4E(7),O=Braroto Trading Co.,C=CN", subject);
    }

    @Test
    public void signHandsFileSignsAsThePerson() throws Exception
    {
        String subject = stampAndSign(true, "SEAL-RSA-001", SignFileType.SHA256WITHRSA).getSigningCertificate().getSubjectX500Principal().getName();
        assertEquals("L=Shanghai,CN=Li Lei(310101199001011234),OU=310101199001011234,O=Li Lei,C=CN", subject);
    }

    @Test
    public void sm3DigestStopsInsideITextAfterTheCertificateIsIssued() throws Exception
    {
        // Each pair is a keysn with a file type; both are expected to fail.
        for (Object[] path : new Object[][]{{"SEAL-RSA-001", SignFileType.SM3WITHSM2}, {"SEAL-SM2-002", SignFileType.SHA256WITHRSA}})
        {
            try
            {
                stampAndSign(false, (String) path[0], (SignFileType) path[1]);
                fail("signed with SM3");
            }
            catch (RuntimeException ex)
            {
                // 证书已签发 (否则异常为服务的应答), 失败来自iText的摘要算法查找
                Throwable root = ex;
                // Walks down to the innermost cause, where the failure started.
                while (root.getCause() != null)
                {
                    root = root.getCause();
                }
                // The deepest frame must lie in iText's security package, not in the service
                // client; root.toString() becomes the failure message.
                assertTrue(root.toString(), root.getStackTrace()[0].getClassName().startsWith("com.itextpdf.text.pdf.security."));
            }
        }
    }
}
