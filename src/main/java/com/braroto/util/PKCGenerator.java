/*
 * Creates SM2 or RSA key pairs and PKCS#10 certificate requests signed by the matching private
 * key. Every call names the provider "BC", which must already be registered with
 * java.security.Security, or getInstance throws NoSuchProviderException. The two request methods
 * differ only in the algorithm name they pass to certRequest, so callers must pair sm2CertRequest
 * with an SM2 key pair and rsaCertRequest with an RSA one.
 */
package com.braroto.util;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * 密钥对及证书请求生成工具, 使用注册名为"BC"的Bouncy Castle提供者
 */
public class PKCGenerator
{
    /**
     * 生成SM2密钥对
     *
     * @return sm2p256v1曲线上的EC密钥对
     */
    public static KeyPair generateSM2KeyPair() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        // SM2 keys are ordinary EC keys on the named curve sm2p256v1.
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /**
     * 生成RSA密钥对
     *
     * @return 2048位RSA密钥对
     */
    public static KeyPair generateRSAKeyPair() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        // 2048 is the modulus length in bits.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * 生成SM3withSM2签名的PKCS#10证书请求
     *
     * @param key SM2密钥对
     * @param subject 证书主题
     *
     * @return 证书请求
     */
    public static PKCS10CertificationRequest sm2CertRequest(KeyPair key, X500Name subject) throws OperatorCreationException
    {
        return certRequest(key, subject, "SM3withSM2");
    }

    /**
     * 生成SHA256withRSA签名的PKCS#10证书请求
     *
     * @param key RSA密钥对
     * @param subject 证书主题
     *
     * @return 证书请求
     */
    public static PKCS10CertificationRequest rsaCertRequest(KeyPair key, X500Name subject) throws OperatorCreationException
    {
        return certRequest(key, subject, "SHA256withRSA");
    }

    private static PKCS10CertificationRequest certRequest(KeyPair key, X500Name subject, String algorithm) throws OperatorCreationException
    {
        // The request carries the subject and the public key, and is signed with the private key
        // by a signer that Bouncy Castle resolves for the given algorithm name.
        return new JcaPKCS10CertificationRequestBuilder(subject, key.getPublic())
                .build(new JcaContentSignerBuilder(algorithm).setProvider("BC").build(key.getPrivate()));
    }
}
