package com.garvorio.enums;

/**
 * baseFilter SignVerify签名认证 处理类型
 */
public enum VerifyEnum {
    /**
     * Even none still signs responses, with the RSA private key.
     */
    none,       // 默认防篡改，数据返回带数字签名RSA-私钥签名
    rsa,        // 可选防篡改，数据返回带数字签名RSA-公钥签名
    md5,        // 默认防篡改，数据返回带数字签名MD5
    once,       // 默认防篡改，数据返回带数字签名，一次性(内部处理)
    rsa_all,    // 全面防篡改，数据返回带数字签名RSA-私钥签名
    md5_all,    // 全面防篡改，数据返回带数字签名MD5
    once_rsa_all,// 全面防篡改，数据返回带数字签名，一次性(内部处理),RSA-私钥签名
    once_md5_all;// 全面防篡改，数据返回带数字签名，一次性(内部处理),MD5
}
