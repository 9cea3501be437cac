/*
 * Places seal images on PDF pages as print-flagged annotations, then applies a detached CMS
 * digital signature, using a remote seal service to get the seal data and the certificates. The
 * usual order has three steps: first getWebSignet fetches the seal image and its sizes and stores
 * the request credentials in the signetReq field. Next, doExecute places stamps by coordinates,
 * along the page edge, on listed pages or at keyword hits. Last, signFile or signHandsFile reuse
 * signetReq to obtain a certificate and sign through the same PdfStamper. Every placement method
 * converts pixel sizes to points the same way and builds the same kind of annotation, and checked
 * failures surface as RuntimeException.
 */
package com.braroto.pdf.signature;

import com.alibaba.fastjson.JSONObject;
import com.braroto.pdf.enumerate.SignFileType;
import com.braroto.pdf.signature.web.ServerSignature;
import com.braroto.pdf.utils.KeywordExtractor;
import com.braroto.pdf.utils.KeywordPosition;
import com.braroto.util.ImageUtil;
import com.braroto.util.PKCGenerator;
import com.braroto.web.HttpClientResult;
import com.braroto.web.HttpClientUtils;
import com.braroto.web.bean.CertBean;
import com.braroto.web.bean.WebSignet;
import com.braroto.web.bean.WebSignetReq;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfAppearance;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.UUID;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

/**
 * pdf签名执行器
 */
public class PdfSignatureExecutor
{
    /**
     * Registers the BouncyCastle provider once per JVM when it is not already present; the "BC"
     * provider name passed to CertificateFactory and PrivateKeySignature below depends on this
     * registration.
     */
    static
    {
        if ( null == Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) )
        {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
    /**
     * 签名信息
     */
    private WebSignetReq signetReq;
    /**
     * 获取印章签名盖章信息
     *
     * @param signetReq 印章取用信息集
     * @param handsWritten 是否个人手写签名
     *
     * @return 印章盖章信息
     */
    public WebSignet getWebSignet(WebSignetReq signetReq, boolean handsWritten)
    {
        // Stored on the instance because signFile and signHandsFile read user, password, keysn and
        // salt from this field, so this method must run first on the same executor.
        this.signetReq = signetReq;
        try
        {
            /**
             * 请求印章签名取用信息
             */
            JSONObject param = new JSONObject();
            param.put("user", signetReq.getUser());
            param.put("password", signetReq.getPassword());
            param.put("keysn", signetReq.getKeysn());
            // The key password is added only when it has at least one character; the other four
            // credential fields are put as given.
            if(signetReq.getKeyPassword() != null && signetReq.getKeyPassword().length() > 0){
                param.put("keypassword", signetReq.getKeyPassword());
            }
            param.put("salt", signetReq.getSalt());
            HttpClientResult result = null;
            // Handwritten personal signatures and company seals use two different service
            // endpoints but send identical parameters.
            if(handsWritten){
                result = HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/GetWebSignetUser", param);
            }else{
                result = HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/GetWebSignet", param);
            }
            // Success needs both an HTTP 200 and a body Code of 0; a 200 with any other Code
            // throws with the full response JSON as the message, so the service's own error
            // details reach the caller.
            if(result.getCode() == HttpURLConnection.HTTP_OK)
            {
                if(result.getContent().getInteger("Code") == 0)
                {
                    /**
                     * 解析印章盖章对象
                     */
                    return result.getContent().getJSONObject("Data").toJavaObject(WebSignet.class);
                }
                else
                {
                    throw new RuntimeException(result.getContent().toString());
                }
            }
            else
            {
                throw new RuntimeException("获取印章信息异常");
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            // Encoding and I/O failures both become the same generic message, without the original
            // exception attached.
            throw new RuntimeException("签章服务异常");
        }
        catch (IOException ex)
        {
            throw new RuntimeException("签章服务异常");
        }
    }
    /**
     * 调用签名功能
     *
     * @param pdfStamper pdf操作类
     * @param webSignet 印章盖章信息
     * @param signature 印章签名配置类
     * @param signId 签名id
     */
    public void doExecute(PdfStamper pdfStamper, WebSignet webSignet, AbstractSignature signature, String signId)
    {
        // Each branch decodes the Base64 seal image from webSignet and passes the seal's stored
        // pixel width and height; the placement details come from the AbstractSignature.
        switch(signature.getSignatureType())
        {
            case XYSIGN:
                // At least one page is required, but only the first entry is used; for example,
                // pages {3, 5} stamps page 3 only.
                if(signature.getPages() == null || signature.getPages().length == 0)
                {
                    throw new IllegalArgumentException( "未设置页码数");
                }
                xySign(pdfStamper, Base64.decode(webSignet.getImage()),webSignet.getImageWidth(), webSignet.getImageHeight(),signature.getX(),signature.getY(),signature.getPages()[0], signId);
                break;
            case QFSIGN:
                // No page list is needed here: the edge-seal placement covers every page of the
                // document.
                qfSign(pdfStamper,Base64.decode(webSignet.getImage()),webSignet.getImageWidth(), webSignet.getImageHeight(),signature.getQfOffsetY(), signId);
                break;
            case EVERYSIGN:
                // Unlike XYSIGN, every listed page gets a stamp at the same x and y.
                if(signature.getPages() == null || signature.getPages().length == 0)
                {
                    throw new IllegalArgumentException( "未设置页码数");
                }
                everySign(pdfStamper, Base64.decode(webSignet.getImage()),webSignet.getImageWidth(), webSignet.getImageHeight(),signature.getX(),signature.getY(), signature.getPages(), signId);
                break;
            case KEYWORDSIGN:
                // The keyword is validated inside keywordSign, not here.
                keywordSign(pdfStamper, Base64.decode(webSignet.getImage()),webSignet.getImageWidth(), webSignet.getImageHeight(),signature.getKeyword(), signature.getTextOffsetX(), signature.getTextOffsetY(), signId);
                break;
            default: throw new IllegalArgumentException("签章类型异常");
        }
    }
    /**
     * 签名pdf操作
     *
     * @param pdfStamper pdf操作类
     * @param webSignet 印章盖章信息
     * @param signId 签名id
     * @param signFileType 签名文件类型
     * @param fileName 文件名称
     */
    public void signFile(PdfStamper pdfStamper, WebSignet webSignet, String signId, SignFileType signFileType, String fileName) {
        // Signing must come after all doExecute placements, because MakeSignature.signDetached
        // below finishes and closes the stamper.
        try{
            /**
             * 签名对象
             */
            ExternalSignature es = null;
            /**
             * 证书请求参数
             */
            JSONObject param = new JSONObject();
            param.put("user", signetReq.getUser());
            param.put("password", signetReq.getPassword());
            param.put("keysn", signetReq.getKeysn());
            param.put("salt", signetReq.getSalt());
            // signType 0 means the private key stays with the remote service; any other value
            // generates a key pair locally and sends only a PKCS#10 request.
            if (webSignet.getSignType() == 0) {
                /**
                 * 服务端签名
                 */
                /**
                 * 获取服务器端制作证书
                 */
                param.put("corpName", webSignet.getCorpName());
                param.put("corpTaxNO", webSignet.getCorpTaxNO());
                // ServerSignature is built with SM2 and SM3 and the company name and tax number;
                // the same two values are sent in the certificate request.
                es = new ServerSignature("SM2", "SM3", webSignet.getCorpName(), webSignet.getCorpTaxNO());
            } else {
                /**
                 * 客户端证书制作
                 * RDN  oid              description
                 * C    2.5.4.6         国家
                 * O    2.5.4.10         组织
                 * OU   2.5.4.11        组织单元
                 * T    2.5.4.12        职称
                 * CN   2.5.4.3         常用名称
                 * SN   2.5.4.5         序列号
                 * L    2.5.4.7         本地/城市
                 * ST   2.5.4.8         州/省
                 * STREET   2.5.4.9     街
                 * DC   0.9.2342.19200300.100.1.25  域名组件
                 * UID  0.9.2342.19200300.100.1.1   用户Id
                 * E    1.2.840.113549.1.9.1        电子邮件地址
                 */
                /**
                 * 企业签名证书
                 */
                KeyPair key = null;
                // Subject example: tax number T and signet id 7 give OU "T(7)"; C is always "CN",
                // O is the company name, CN the seal content and L the locality.
                X500NameBuilder x500NameBuilder = new X500NameBuilder();
                x500NameBuilder.addRDN(BCStyle.C, "CN");
                x500NameBuilder.addRDN(BCStyle.O, webSignet.getCorpName());
                x500NameBuilder.addRDN(BCStyle.OU, webSignet.getCorpTaxNO() + "(" + webSignet.getSignetId() + ")");
                x500NameBuilder.addRDN(BCStyle.CN, webSignet.getContent());
                x500NameBuilder.addRDN(BCStyle.L, webSignet.getL());
                PKCS10CertificationRequest p10Request = null;
                String signAlgorithm = "";
                // The digest name must match the key type for PrivateKeySignature: SM3 with an SM2
                // key, SHA256 with an RSA key; any other SignFileType throws before any network
                // call is made.
                switch (signFileType) {
                    case SM3WITHSM2:
                        signAlgorithm = "SM3";
                        key = PKCGenerator.generateSM2KeyPair();
                        p10Request = PKCGenerator.sm2CertRequest(key,x500NameBuilder.build());
                        break;
                    case SHA256WITHRSA:
                        signAlgorithm = "SHA256";
                        key = PKCGenerator.generateRSAKeyPair();
                        p10Request = PKCGenerator.rsaCertRequest(key,x500NameBuilder.build());
                        break;
                    default:
                        throw new RuntimeException("未知的签章类型" + signFileType);
                }
                PrivateKey privateKey = key.getPrivate();
                // The DER-encoded request is Base64-encoded for the JSON body; the private key is
                // used only by the PrivateKeySignature created below.
                String p10String = Base64.toBase64String(p10Request.getEncoded());
                /**
                 * 进行证书签名请求
                 */
                param.put("p10string", p10String);
                param.put("certType", signFileType);
                es = new PrivateKeySignature(privateKey, signAlgorithm, "BC");
            }
            // Both branches post to the same certificate endpoint; only the added fields differ.
            HttpClientResult result = HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/GetCert", param);
            if(result.getCode() != HttpURLConnection.HTTP_OK){
                throw new RuntimeException(result.getContent().toString());
            }
            // As in getWebSignet, a 200 is not enough: only Code 0 leads to signing, and anything
            // else throws with the response body.
            if(result.getContent().getInteger("Code") == 0){
                /**
                 * 制作电子签名
                 */
                PdfSignatureAppearance appearance = pdfStamper.getSignatureAppearance();
                // A zero-sized rectangle on page 1 makes the signature field invisible, with
                // signId as the field name; the visible marks are the annotations added earlier.
                appearance.setVisibleSignature(new Rectangle(0, 0, 0, 0),1, signId);
                // An approval signature, not a certification signature, so it sets no restriction
                // on later changes.
                appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
                /**
                 * 获取证书信息
                 */
                CertBean certBean = result.getContent().getJSONObject("Data").toJavaObject(CertBean.class);
                // The certificate arrives Base64-encoded in Data.cert and is parsed with the BC
                // X.509 factory; closing the byte stream releases nothing external.
                ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(certBean.getCert()));
                CertificateFactory cf = CertificateFactory.getInstance("X509", "BC");
                Certificate certificate = cf.generateCertificate(bais);
                bais.close();
                /**
                 * 设置签名检测
                 */
                ExternalDigest digest = new BouncyCastleDigest();
                // The chain holds only the issued certificate; the CRL list, OCSP client and
                // timestamp client are all null, and an estimated size of 0 lets iText reserve its
                // default space for the CMS container.
                MakeSignature.signDetached(appearance, digest, es, new Certificate[]{certificate}, null, null,null,0, MakeSignature.CryptoStandard.CMS);
                /**
                 * 添加签名解释日志
                 */
                JSONObject logParam = new JSONObject();
                // A null file name is logged as an empty string.
                logParam.put("filename", fileName == null ? "" : fileName);
                logParam.put("keysn", signetReq.getKeysn());
                // The log entry is posted only after signDetached returns, and its response is not
                // examined.
                HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/savelog", logParam);
            }
            else
            {
                throw new RuntimeException(result.getContent().toString());
            }
        }
        catch (NoSuchProviderException ex)
        {
            // Every checked failure below is rethrown with the original exception kept as the
            // cause.
            throw new RuntimeException(ex);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (OperatorCreationException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (CertificateException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (DocumentException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (GeneralSecurityException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Follows the same steps as signFile, but the certificate identity comes from BossName and
     * BossDNumber instead of the company name and tax number; it likewise relies on signetReq set
     * by getWebSignet.
     */
    public void signHandsFile(PdfStamper pdfStamper, WebSignet webSignet, String signId, SignFileType signFileType, String fileName) {
        try{
            /**
             * 签名对象
             */
            ExternalSignature es = null;
            /**
             * 证书请求参数
             */
            JSONObject param = new JSONObject();
            param.put("user", signetReq.getUser());
            param.put("password", signetReq.getPassword());
            param.put("keysn", signetReq.getKeysn());
            param.put("salt", signetReq.getSalt());
            if (webSignet.getSignType() == 0) {
                /**
                 * 服务端签名
                 */
                /**
                 * 获取服务器端制作证书
                 */
                param.put("corpName", webSignet.getBossName());
                // In server-side mode the personal values are sent under the same corpName and
                // corpTaxNO keys that the company flow uses.
                param.put("corpTaxNO", webSignet.getBossDNumber());
                es = new ServerSignature("SM2", "SM3", webSignet.getBossName(), webSignet.getBossDNumber());
            } else {
                /**
                 * 客户端证书制作
                 * RDN  oid              description
                 * C    2.5.4.6         国家
                 * O    2.5.4.10         组织
                 * OU   2.5.4.11        组织单元
                 * T    2.5.4.12        职称
                 * CN   2.5.4.3         常用名称
                 * SN   2.5.4.5         序列号
                 * L    2.5.4.7         本地/城市
                 * ST   2.5.4.8         州/省
                 * STREET   2.5.4.9     街
                 * DC   0.9.2342.19200300.100.1.25  域名组件
                 * UID  0.9.2342.19200300.100.1.1   用户Id
                 * E    1.2.840.113549.1.9.1        电子邮件地址
                 */
                /**
                 * 个人签名证书
                 */
                KeyPair key = null;
                // Personal subject: O is BossName, OU is BossDNumber and CN combines both, for
                // example name N with number D gives "N(D)".
                X500NameBuilder x500NameBuilder = new X500NameBuilder();
                x500NameBuilder.addRDN(BCStyle.C, "CN");
                x500NameBuilder.addRDN(BCStyle.O, webSignet.getBossName());
                x500NameBuilder.addRDN(BCStyle.OU, webSignet.getBossDNumber());
                x500NameBuilder.addRDN(BCStyle.CN, webSignet.getBossName()+"("+webSignet.getBossDNumber()+")");
                x500NameBuilder.addRDN(BCStyle.L, webSignet.getL());
                PKCS10CertificationRequest p10Request = null;
                String signAlgorithm = "";
                switch (signFileType) {
                    case SM3WITHSM2:
                        signAlgorithm = "SM3";
                        key = PKCGenerator.generateSM2KeyPair();
                        p10Request = PKCGenerator.sm2CertRequest(key,x500NameBuilder.build());
                        break;
                    case SHA256WITHRSA:
                        signAlgorithm = "SHA256";
                        key = PKCGenerator.generateRSAKeyPair();
                        p10Request = PKCGenerator.rsaCertRequest(key,x500NameBuilder.build());
                        break;
                    default:
                        throw new RuntimeException("未知的签章类型" + signFileType);
                }
                PrivateKey privateKey = key.getPrivate();
                String p10String = Base64.toBase64String(p10Request.getEncoded());
                /**
                 * 进行证书签名请求
                 */
                param.put("p10string", p10String);
                param.put("certType", signFileType);
                es = new PrivateKeySignature(privateKey, signAlgorithm, "BC");
            }
            HttpClientResult result = HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/GetCert", param);
            if(result.getCode() != HttpURLConnection.HTTP_OK){
                throw new RuntimeException(result.getContent().toString());
            }
            if(result.getContent().getInteger("Code") == 0){
                /**
                 * 制作电子签名
                 */
                PdfSignatureAppearance appearance = pdfStamper.getSignatureAppearance();
                // The invisible field, field naming and certification level match signFile
                // exactly.
                appearance.setVisibleSignature(new Rectangle(0, 0, 0, 0),1, signId);
                appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
                /**
                 * 获取证书信息
                 */
                CertBean certBean = result.getContent().getJSONObject("Data").toJavaObject(CertBean.class);
                ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(certBean.getCert()));
                CertificateFactory cf = CertificateFactory.getInstance("X509", "BC");
                Certificate certificate = cf.generateCertificate(bais);
                bais.close();
                /**
                 * 设置签名检测
                 */
                ExternalDigest digest = new BouncyCastleDigest();
                // signDetached closes the stamper here as well, so no stamps can be added
                // afterwards.
                MakeSignature.signDetached(appearance, digest, es, new Certificate[]{certificate}, null, null,null,0, MakeSignature.CryptoStandard.CMS);
                /**
                 * 添加签名解释日志
                 */
                JSONObject logParam = new JSONObject();
                logParam.put("filename", fileName == null ? "" : fileName);
                logParam.put("keysn", signetReq.getKeysn());
                HttpClientUtils.doPostJSON("https://extapi.signet-service.example/api/ExternalApi/savelog", logParam);
            }
            else
            {
                throw new RuntimeException(result.getContent().toString());
            }
        }
        catch (NoSuchProviderException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (OperatorCreationException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (CertificateException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (DocumentException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (GeneralSecurityException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 按坐标签章
     *
     * @param pdfStamper pdf操作类
     * @param imageByte 印章图片数据
     * @param imageWidth 印章宽度
     * @param imageHeight 印章高度
     * @param x x轴坐标
     * @param y y轴坐标
     * @param page 页码数
     * @param signId 签章id
     */
    private void xySign(PdfStamper pdfStamper, byte[] imageByte, double imageWidth, double imageHeight, float x, float y, int page, String signId)
    {
        try
        {
            /**
             * 转换图片数据格式,考虑图片旋转
             */
            imageByte = ImageUtil.rotateImage(imageByte,-pdfStamper.getReader().getPageRotation(page));
            Image image = Image.getInstance(imageByte);
            /**
             * 获取图片宽度，高度，单位//单位 mm
             */
            double imgWidth = 0, imgHeight = 0;
            // If either supplied size is zero, both come from the decoded image's own pixel
            // dimensions; otherwise the supplied values are treated as 96-dpi pixels.
            if (imageWidth == 0d || imageHeight == 0d) {
                imgWidth = image.getWidth() / 96F * 25.4;    // 1英寸 = 25.4mm,屏幕96 dpi
                imgHeight = image.getHeight() / 96F * 25.4;
            } else {
                imgWidth = imageWidth / 96D * 25.4;
                imgHeight = imageHeight / 96D * 25.4;
            }

            /**
             * 单位 1/72英寸
             */
            float width = (new BigDecimal(imgWidth * 72 / 25.4).setScale(1, BigDecimal.ROUND_UP)).floatValue();
            float height = (new BigDecimal(imgHeight * 72 / 25.4).setScale(1, BigDecimal.ROUND_UP)).floatValue();
            // (x, y) is the lower-left corner in the page's user space, and the stamp extends
            // right and up from it.
            Rectangle rectangle = new Rectangle(x, y, x + width, y + height);
            /**
             * 按矩形缩放图片
             */
            image.scaleToFit(rectangle);
            /**
             * 相对于矩形的图片位置
             */
            image.setAbsolutePosition(0, 0);

            PdfAnnotation pdfAnnotation = new PdfAnnotation(pdfStamper.getWriter(), rectangle);
            pdfAnnotation.put(PdfName.TYPE,PdfName.ANNOT);
            // A fresh random UUID gives every stamp, including each page of everySign, its own id.
            pdfAnnotation.put(new PdfName("id"), new PdfString(UUID.randomUUID().toString()));
            // Here the subtype name carries the signId after a comma, while qfSign and keywordSign
            // use the plain "AYY:AddSeal" name.
            pdfAnnotation.put(PdfName.SUBTYPE,new PdfName("AYY:AddSeal,"+signId));
            PdfDictionary dictionary = new PdfDictionary();
            dictionary.put(new PdfName("type"), new PdfString("AYY:AddSeal"));
            dictionary.put(new PdfName("signId"), new PdfString(signId));
            // The signId is also stored under its own key, so all stamps from one signing share a
            // marker.
            pdfAnnotation.put(new PdfName("signId"), new PdfString(signId));
            // The appearance stream is exactly the rectangle's size, so the image drawn at (0, 0)
            // fills the annotation box.
            PdfAppearance pdfAppearance = PdfAppearance.createAppearance(pdfStamper.getWriter(),rectangle.getWidth(),rectangle.getHeight());
            pdfAppearance.addImage(image);
            pdfAnnotation.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pdfAppearance);
            // The print flag makes the seal appear in printed output as well as on screen.
            pdfAnnotation.setFlags( PdfAnnotation.FLAGS_PRINT);

            pdfStamper.addAnnotation(pdfAnnotation, page);
        }
        catch (IOException ex)
        {
            // Unreadable image data is reported as a seal data error, without the original
            // exception.
            throw new IllegalArgumentException( "印模数据异常");
        }
        catch (BadElementException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (DocumentException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 骑缝章
     *
     * @param pdfStamper pdf操作类
     * @param imageByte 印章图片数据
     * @param imageWidth 印章宽度
     * @param imageHeight 印章高度
     * @param offsetY y轴偏移量
     * @param signId 签章Id
    */
    private void qfSign(PdfStamper pdfStamper, byte[] imageByte, double imageWidth, double imageHeight, float offsetY, String signId)
    {
        /**
         * 获取Pdf页码Reader
         */
        PdfReader pdfReader = pdfStamper.getReader();
        // Page count drives both how the seal is cut and how many stamps are placed.
        int pages = pdfReader.getNumberOfPages();
        /**
         * 切割印章图片
         */
        List<byte[]> images = null;
        // The seal is split into one slice per page, with at most 15 slices; for example, 4 pages
        // give 4 slices and 20 pages give 15.
        if( pages > 15 )
        {
            images = ImageUtil.cutImage(imageByte, 15);
        }
        else
        {
            images = ImageUtil.cutImage(imageByte, pages);
        }
        /**
         * 加盖骑缝章
         */
        for (int i = 0; i < pages; i++) {
            /**
             * PDF文档从第1页开始
             */
            try
            {
                Image image = null;
                if( pages > 15)
                {
                    // Page i+1 uses slice i mod 15, so in a 20-page document pages 16 to 20 reuse
                    // slices 0 to 4.
                    image = Image.getInstance(ImageUtil.rotateImage(images.get(i%15),-pdfStamper.getReader().getPageRotation(i + 1)));
                }
                else
                {
                    image = Image.getInstance(ImageUtil.rotateImage(images.get(i),-pdfStamper.getReader().getPageRotation(i + 1)));
                }
                /**
                 * 获取图片宽度，高度
                 */
                /**
                 * 图片原始大小//单位 mm
                 */
                double imgWidth = 0, imgHeight = 0;
                // Sizes are computed per slice when no seal size is given, because each slice's
                // own pixel dimensions are used then.
                if (imageWidth == 0d || imageHeight == 0d)
                {
                    imgWidth = image.getWidth() / 96F * 25.4;    // 1英寸 = 25.4mm,屏幕96 dpi
                    imgHeight = image.getHeight() / 96F * 25.4;
                }
                else
                {
                    imgWidth = imageWidth / 96D * 25.4;
                    imgHeight = imageHeight / 96D * 25.4;
                }
                /**
                 * 单位 1/72英寸
                 */
                float width = (new BigDecimal(imgWidth * 72 / 25.4).setScale(1, BigDecimal.ROUND_UP)).floatValue();
                float height = (new BigDecimal(imgHeight * 72 / 25.4).setScale(1, BigDecimal.ROUND_UP)).floatValue();
                // Page size with rotation applied, so width and height follow the page as
                // displayed.
                Rectangle rect = pdfReader.getPageSizeWithRotation(i + 1);//页面大小
                Rectangle rectangle = null;//矩形大小
                // On any rotated page the rectangle swaps dimensions, being height wide and width
                // tall, and the image is first scaled absolutely to that swapped size.
                if( pdfStamper.getReader().getPageRotation(i+1) != 0 )
                {
                    // A positive offsetY sets the bottom edge directly; zero or negative centres
                    // the slice vertically, for example a page 842 tall and a stamp 100 tall gives
                    // 371 to 471.
                    if (offsetY > 0F)
                    {
                        // The rectangle's right side is flush with the page's right edge in every
                        // case.
                        rectangle = new Rectangle(rect.getRight() - height, offsetY, rect.getRight(), offsetY + width);
                    }
                    else
                    {
                        rectangle = new Rectangle(rect.getRight() - height, (rect.getHeight() - width) / 2F, rect.getRight(), (rect.getHeight() - width) / 2F + width);
                    }
                    image.scaleAbsolute(height,width);
                }
                else
                {
                    if (offsetY > 0F)
                    {
                        rectangle = new Rectangle(rect.getRight() - width, offsetY, rect.getRight(), offsetY + height);
                    }
                    else
                    {
                        rectangle = new Rectangle(rect.getRight() - width, (rect.getHeight() - height) / 2F,rect.getRight(), (rect.getHeight() - height) / 2F + height);
                    }
                }
                /**
                 * 按矩形缩放图片
                 */
                image.scaleToFit(rectangle);
                /**
                 * 相对于矩形的图片位置
                 */
                image.setAbsolutePosition(0, 0);

                PdfAnnotation pdfAnnotation = new PdfAnnotation(pdfStamper.getWriter(), rectangle);
                pdfAnnotation.put(PdfName.TYPE,PdfName.ANNOT);
                pdfAnnotation.put(new PdfName("id"), new PdfString(UUID.randomUUID().toString()));
                pdfAnnotation.put(PdfName.SUBTYPE,new PdfName("AYY:AddSeal"));
                pdfAnnotation.put(new PdfName("signId"), new PdfString(signId));
                PdfAppearance pdfAppearance = PdfAppearance.createAppearance(pdfStamper.getWriter(),rectangle.getWidth(),rectangle.getHeight());
                pdfAppearance.addImage(image);
                pdfAnnotation.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pdfAppearance);
                pdfAnnotation.setFlags( PdfAnnotation.FLAGS_PRINT);

                // Annotation page numbers are 1-based, hence i + 1.
                pdfStamper.addAnnotation(pdfAnnotation, i + 1);
            } 
            catch (BadElementException ex)
            {
                throw new RuntimeException(ex);
            }
            catch (DocumentException ex)
            {
               throw new RuntimeException(ex);
            }
            catch (MalformedURLException ex)
            {
                throw new RuntimeException(ex);
            }
            catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * 每页盖章
     *
     * @param pdfStamper pdf操作类
     * @param imageByte 印章图片数据
     * @param imageWidth 印章宽度
     * @param imageHeight 印章高度
     * @param x x轴坐标
     * @param y y轴坐标
     * @param pages 指定页码
     * @param signId 签章Id
     */
    private void everySign(PdfStamper pdfStamper, byte[] imageByte, double imageWidth, double imageHeight, float x, float y, int[] pages, String signId)
    {
        // Each page calls xySign with the same original bytes; xySign rotates its own local copy
        // of the reference, so every page's rotation is applied to the unrotated input.
        for (int page : pages)
        {
            /**
             * 坐标位置签名
             */
            xySign(pdfStamper, imageByte, imageWidth, imageHeight, x, y, page, signId);
        }
    }

    /**
     * 关键字签章
     *
     * @param pdfStamper pdf操作类
     * @param imageByte 印章图片数据
     * @param imageWidth 印章宽度
     * @param imageHeight 印章高度
     * @param keyword 关键字
     * @param offsetX x轴偏移量
     * @param offsetY y轴偏移量
     * @param signId 签章Id
     */
    private void keywordSign(PdfStamper pdfStamper, byte[] imageByte, double imageWidth, double imageHeight, String keyword, float offsetX, float offsetY, String signId) {
        /**
         * 验证参数
         */
        if(keyword == null || keyword.length() == 0){
            // A null or empty keyword is rejected before the PDF text is searched.
            throw new IllegalArgumentException("关键字不能为空");
        }
        try
        {
            /**
             * 获取关键字坐标
             */
            List<KeywordPosition> keywordPositions = KeywordExtractor.getKeywordPositions(pdfStamper.getReader(), keyword);
            if(keywordPositions.size() == 0){
                throw new RuntimeException("未搜索到关键字");
            }
            /**
             * 遍历关键字坐标集合
             */
            for(KeywordPosition item : keywordPositions){
                /**
                 * 获取图片宽度，高度，单位//单位 mm
                 */
                double imgWidth = 0, imgHeight = 0;
                // The image is rebuilt for each hit because each hit's page may have a different
                // rotation.
                Image image = Image.getInstance(ImageUtil.rotateImage(imageByte,-pdfStamper.getReader().getPageRotation(item.getPage())));
                if (imageWidth == 0d || imageHeight == 0d) {
                    imgWidth = image.getWidth() / 96F * 25.4;    // 1英寸 = 25.4mm,屏幕96 dpi
                    imgHeight = image.getHeight() / 96F * 25.4;
                } else {
                    imgWidth = imageWidth / 96D * 25.4;
                    imgHeight = imageHeight / 96D * 25.4;
                }
                /**
                 * 单位 1/72英寸
                 */
                float width = (new BigDecimal(imgWidth * 72 / 25.4).setScale(1, BigDecimal.ROUND_UP)).floatValue();
                float height = (new BigDecimal(imgHeight * 72 / 25.4).setScale(1, BigDecimal.ROUND_UP)).floatValue();
                // The lower-left corner is the keyword position plus the offsets; for example, a
                // hit at (300, 200) with offsets (-20, -40) and a 75 pt stamp gives 280,160 to
                // 355,235.
                Rectangle rectangle = new Rectangle(item.getX() + offsetX,item.getY() + offsetY,item.getX() + offsetX + width, item.getY() + offsetY + height);
                /**
                 * 按矩形缩放图片
                 */
                image.scaleToFit(rectangle);
                /**
                 * 相对于矩形的图片位置
                 */
                image.setAbsolutePosition(0, 0);
                PdfAnnotation pdfAnnotation = new PdfAnnotation(pdfStamper.getWriter(), rectangle);
                pdfAnnotation.put(PdfName.TYPE,PdfName.ANNOT);
                pdfAnnotation.put(new PdfName("id"), new PdfString(UUID.randomUUID().toString()));
                pdfAnnotation.put(PdfName.SUBTYPE,new PdfName("AYY:AddSeal"));
                pdfAnnotation.put(new PdfName("signId"), new PdfString(signId));
                PdfAppearance pdfAppearance = PdfAppearance.createAppearance(pdfStamper.getWriter(),rectangle.getWidth(),rectangle.getHeight());
                pdfAppearance.addImage(image);
                pdfAnnotation.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pdfAppearance);
                pdfAnnotation.setFlags( PdfAnnotation.FLAGS_PRINT);

                // Each annotation is added to the page where its keyword was found.
                pdfStamper.addAnnotation(pdfAnnotation, item.getPage());
            }
        }
        catch (Exception ex)
        {
            // The broad catch also wraps the not-found RuntimeException above, so the caller sees
            // it as the cause of a new RuntimeException.
            throw new RuntimeException(ex);
        }
    }
}
