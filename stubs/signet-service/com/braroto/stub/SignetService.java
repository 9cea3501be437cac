/*
 * Stand-in for the remote signet service, for tests and local tries only: the real service cannot
 * be reached here. It serves GetWebSignet, GetWebSignetUser, GetCert, Sign and savelog under
 * /api/ExternalApi/ from the accounts in its data file, with its own CA key made at start.
 */
package com.braroto.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.braroto.util.PKCGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

/**
 * 签章服务替身
 */
public class SignetService
{
    private static final String PREFIX = "/api/ExternalApi/";
    private static final X500Name CA_NAME = new X500Name("C=CN,O=Signet Service Stand-in,CN=Stand-in CA");

    static
    {
        if ( null == Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) )
        {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private final JSONObject accounts;
    private final KeyPair caKey;
    /**
     * 服务端保管的SM2密钥, 键见keyName
     */
    private final Map<String, KeyPair> serverKeys = new ConcurrentHashMap<>();
    /**
     * savelog收到的记录
     */
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /**
     * 已签发证书的序列号
     */
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis());
    private final HttpServer server;

    /**
     * 启动服务
     *
     * @param port 端口, 0为任一空闲端口
     * @param accountsFile 账户数据文件
     */
    public SignetService(int port, String accountsFile) throws IOException, GeneralSecurityException
    {
        accounts = JSON.parseObject(new String(Files.readAllBytes(Paths.get(accountsFile)), StandardCharsets.UTF_8));
        caKey = PKCGenerator.generateRSAKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /**
     * @return 实际监听的端口
     */
    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /**
     * @return savelog收到的记录, 每条含filename与keysn
     */
    public List<JSONObject> getLogs()
    {
        return logs;
    }

    /**
     * 停止服务
     */
    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        JSONObject request = null;
        try
        {
            request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (JSONException ex)
        {
            // 以下按请求体为空处理
        }
        JSONObject answer = request == null ? null : answer(path.substring(PREFIX.length()), request);
        int status = request == null ? 400 : answer == null ? 404 : 200;
        if (status != 200)
        {
            answer = result(status, status == 400 ? "unreadable body" : "unknown path " + path, null);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private JSONObject answer(String call, JSONObject request)
    {
        try
        {
            switch (call)
            {
                case "GetWebSignet":
                case "GetWebSignetUser":
                    JSONObject seal = seal(request, true);
                    JSONObject data = (JSONObject) seal.clone();
                    data.remove("keyPassword");
                    data.put("image", call.equals("GetWebSignet")
                            ? drawImage(200, 200, seal.getString("content"), true)
                            : drawImage(240, 80, seal.getString("bossName"), false));
                    return result(0, "ok", data);
                case "GetCert":
                    return result(0, "ok", new JSONObject().fluentPut("cert", issueCert(request)));
                case "Sign":
                    KeyPair key = serverKeys.get(keyName(request));
                    if (key == null)
                    {
                        return result(3, "no key kept for " + request.getString("corpName"), null);
                    }
                    Signature signature = Signature.getInstance("SM3withSM2", "BC");
                    signature.initSign(key.getPrivate());
                    signature.update(Base64.decode(request.getString("data")));
                    return result(0, "ok", new JSONObject().fluentPut("signature", Base64.toBase64String(signature.sign())));
                case "savelog":
                    JSONObject log = new JSONObject().fluentPut("filename", request.getString("filename")).fluentPut("keysn", request.getString("keysn"));
                    logs.add(log);
                    System.out.println("savelog " + log);
                    return result(0, "ok", null);
                default:
                    return null;
            }
        }
        catch (IllegalArgumentException ex)
        {
            return result(1, ex.getMessage(), null);
        }
        catch (GeneralSecurityException | IOException | OperatorException | PKCSException ex)
        {
            return result(2, ex.toString(), null);
        }
    }

    /**
     * 校验用户, 密码与印章序列号; checkKeyPassword时印章设有密码则一并校验
     */
    private JSONObject seal(JSONObject request, boolean checkKeyPassword)
    {
        JSONObject seal = accounts.getJSONObject("seals").getJSONObject(request.getString("keysn"));
        if (!accounts.getString("user").equals(request.getString("user"))
                || !accounts.getString("password").equals(request.getString("password")) || seal == null)
        {
            throw new IllegalArgumentException("user, password or keysn is wrong");
        }
        if (checkKeyPassword && seal.containsKey("keyPassword") && !seal.getString("keyPassword").equals(request.getString("keypassword")))
        {
            throw new IllegalArgumentException("key password is wrong");
        }
        return seal;
    }

    /**
     * 按PKCS#10请求签发证书; 无请求时为corpName与corpTaxNO生成并保管SM2密钥后签发
     *
     * @return DER证书的Base64
     */
    private String issueCert(JSONObject request) throws GeneralSecurityException, IOException, OperatorException, PKCSException
    {
        // 取证书的调用方不发送印章密码
        seal(request, false);
        X500Name subject;
        PublicKey publicKey;
        String p10 = request.getString("p10string");
        if (p10 != null)
        {
            JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(Base64.decode(p10)).setProvider("BC");
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(csr.getSubjectPublicKeyInfo())))
            {
                throw new IllegalArgumentException("p10string signature does not verify");
            }
            subject = csr.getSubject();
            publicKey = csr.getPublicKey();
        }
        else
        {
            String corpName = request.getString("corpName");
            String corpTaxNO = request.getString("corpTaxNO");
            String keyName = keyName(request);
            KeyPair key = serverKeys.get(keyName);
            if (key == null)
            {
                key = PKCGenerator.generateSM2KeyPair();
                serverKeys.put(keyName, key);
            }
            subject = new X500NameBuilder().addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, corpName)
                    .addRDN(BCStyle.OU, corpTaxNO).addRDN(BCStyle.CN, corpName).build();
            publicKey = key.getPublic();
        }
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA_NAME, BigInteger.valueOf(serials.incrementAndGet()),
                new Date(now - 60_000L), new Date(now + 365L * 24 * 3600 * 1000), subject, publicKey);
        return Base64.toBase64String(builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(caKey.getPrivate())).getEncoded());
    }

    /**
     * 服务端保管密钥的键: corpName + "\n" + corpTaxNO
     */
    private static String keyName(JSONObject request)
    {
        return request.getString("corpName") + "\n" + request.getString("corpTaxNO");
    }

    /**
     * 绘制印章(红色圆环与文字)或个人签名(姓名), 返回PNG的Base64
     */
    private static String drawImage(int width, int height, String text, boolean ring) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(ring ? Color.RED : new Color(20, 40, 140));
        if (ring)
        {
            graphics.setStroke(new BasicStroke(6));
            graphics.drawOval(4, 4, width - 8, height - 8);
        }
        int size = height / 3;
        do
        {
            graphics.setFont(new Font(Font.SERIF, ring ? Font.BOLD : Font.ITALIC, size--));
        }
        while (size > 6 && graphics.getFontMetrics().stringWidth(text) > width * 0.8);
        graphics.drawString(text, (width - graphics.getFontMetrics().stringWidth(text)) / 2, (height + graphics.getFontMetrics().getAscent()) / 2 - 4);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.toBase64String(out.toByteArray());
    }

    private static JSONObject result(int code, String msg, JSONObject data)
    {
        return new JSONObject(true).fluentPut("Code", code).fluentPut("Msg", msg).fluentPut("Data", data);
    }

    /**
     * @param args 端口, 账户数据文件
     */
    public static void main(String[] args) throws Exception
    {
        SignetService service = new SignetService(Integer.parseInt(args[0]), args[1]);
        System.out.println("Signet service stand-in listening on http://127.0.0.1:" + service.getPort());
    }
}
