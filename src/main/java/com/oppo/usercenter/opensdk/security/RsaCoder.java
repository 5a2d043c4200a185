/*
 * Wraps RSA with keys passed as Base64 strings: X.509 form for public keys and PKCS#8 for private
 * keys. encrypt and decrypt use RSA/ECB/PKCS1Padding and pass data through crypt, which splits it
 * into pieces that one doFinal call can take. sign and doCheck use SHA1withRSA over UTF-8 bytes.
 * encrypt, decrypt, sign and doCheck catch every exception, print it and return null or false,
 * while the key helpers throw instead.
 */
package com.oppo.usercenter.opensdk.security;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 算法的封装
 */
public class RsaCoder {
	
	/**
	 * Key algorithm for KeyFactory; the full Cipher transformation strings are written out
	 * separately in encrypt and decrypt.
	 */
	private static final String ALGORITHM = "RSA";  
	public static final String SIGN_ALGORITHMS = "SHA1WithRSA";  
	
	/**  
	 * 得到公钥
	 *  
	 * @param algorithm  
	 *            算法
	 * @param bysKey  
	 *            公钥字符串（经过base64编码，X509格式）
	 * @return 公钥
	 */  
	private static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) throws NoSuchAlgorithmException,
			Exception {
		byte[] decodedKey = Base64.decode(bysKey, Base64.DEFAULT);
		X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);

		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		// Throws if the decoded bytes are not a valid X.509 public key encoding for the algorithm.
		return keyFactory.generatePublic(x509);
	}
	
	  /**  
     * 得到私钥  
     *   
     * @param key 密钥字符串（经过base64编码） 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
     * @throws Exception  
     */  
    public static PrivateKey getPrivateKey(String algorithm, String key) throws Exception {  
  
        //通过PKCS#8编码的Key指令获得私钥对象  
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);  

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);  
          
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
  
        // An invalid PKCS#8 encoding makes generatePrivate throw, and the exception propagates to
        // the caller.
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);  

        return privateKey;  
    }
	
	/**
     * 得到密钥字符串（经过base64编码）  
     * @param key
     * @return
     */  
    public static String getKeyString(Key key) throws Exception {  
        // Base64.DEFAULT output is wrapped with line breaks and ends with a newline.
        String keyString = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
        return keyString;  
    }  
    
    /**    
     * doFinal 的封装： 
     * 因为 doFinal 加密时候的对象字节大小，要小于公钥的字节大小  
     *   
     * 实现对数据区分割，加解密操作  
     *   
     * @param in  组装好的 数据 byte[]
     * @param cipher 算法和密钥等信息的 对象
     * @return 最终加解密 后的数据 byte[] 
     * @throws IOException  
     * @throws GeneralSecurityException  
     */  
    private static byte[] crypt(byte[] in, Cipher cipher) throws IOException, GeneralSecurityException {  
  
        int blockSize = cipher.getBlockSize();  
  
        int outputSize = cipher.getOutputSize(blockSize); 
        
        int in_length = in.length;
        
        //计算 in 分成了多少块，用来 cipher.加解密
        int encryptedChunkNum;
        // The chunk count is rounded up, and outputSize bytes are reserved per chunk. For example,
        // with blockSize 117 and outputSize 128, 300 input bytes give 3 chunks and a 384-byte
        // buffer. That is two full blocks at input offsets 0 and 117 and a final 66-byte block at
        // 234.
        if(in_length%blockSize == 0) {
        	encryptedChunkNum = in_length/blockSize;
        }else {
        	encryptedChunkNum = in_length/blockSize + 1;
        }

        byte[] result = new byte[encryptedChunkNum*outputSize];  

        int i = 0; 

        while(in_length >= blockSize) {
        	// Each doFinal handles one block on its own and writes its output at a fixed
        	// outputSize stride in result.
        	cipher.doFinal(in, i * blockSize, blockSize, result, i * outputSize);  
        	in_length -= blockSize;
        	i++;
        }
        
        /* 
         * 最后剩余不足 blockSize 的数据也需要进行块加密  
         */  
        if(in_length > 0) {
        	cipher.doFinal(in, i * blockSize, in_length, result, i * outputSize);  
        }
        return result;  
    }
	 
    /**  
     * RSA解密
     *   
     * @param content 密文
     * @param key 私钥 
     * @return String 明文 
     */  
    public static String decrypt(String content,  String key){
    	if(content == null) {
    		return null;
    	}
    	
    	try {
    		 //得到cipher对象来实现对源数据的RSA解密 
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey privateKey = getPrivateKey(ALGORITHM, key); 
            cipher.init(Cipher.DECRYPT_MODE, privateKey);  
            //用私钥对加密后的数据进行解密  

            byte[] ciphertext = Base64.decode(content, Base64.DEFAULT);  
           
            // In decrypt mode a chunk can produce fewer than outputSize bytes, so unused zero
            // bytes stay in result.
            byte[] output = crypt(ciphertext, cipher);  
            String decrypt = new String(output);  
            // The bytes decode with the platform default charset. trim() then removes those
            // trailing NUL characters along with any leading or trailing whitespace of the
            // plaintext.
            return decrypt.trim();  
        }catch (Exception e) {  
            e.printStackTrace(); 
            return null;
        }
    }

	/**  
     * RSA加密  
     *   
     * @param content 加密字符串
     * @param key 公钥
     * @return String 密文
     */  
    public static String encrypt(String content, String key) {  
    	// Any failure, such as null content, a malformed key or an unavailable cipher, is printed
    	// and returns null.
    	try{  
            //得到cipher对象对源数据使用RSA公钥加密 
    		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    		PublicKey pubkey = getPublicKeyFromX509(ALGORITHM, key);

            cipher.init(Cipher.ENCRYPT_MODE, pubkey);  
            //用公钥对字符串进行加密  
            
            byte[] plaintext = content.getBytes("UTF-8"); 
            
            byte[] output = crypt(plaintext, cipher);  
            // Because Base64.DEFAULT is used, the output is wrapped with line breaks and ends with
            // a newline.
            String eString = Base64.encodeToString(output, Base64.DEFAULT);
            return eString;
        }catch (Exception e) {  
            e.printStackTrace();  
            return null;
        }  
    }
	    
	/** 
     * RAS签名 
     *  
     * @param content  签名字符串
     * @param privateKey 私钥 
     * @return 签名值 
     */  
    public static String sign(String content, String privateKey) {  
        String charset = "utf-8";  

        try {  
            // The private key is parsed inline here rather than through getPrivateKey, so a bad
            // key is caught below and yields null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));  
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);  
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);  
            
            Signature signature = Signature  
                    .getInstance(SIGN_ALGORITHMS);  
  
            signature.initSign(priKey);  
            signature.update(content.getBytes(charset));  
  
            // The signature is Base64.DEFAULT text, so it also ends with a newline.
            byte[] signed = signature.sign();  
            return  Base64.encodeToString(signed, Base64.DEFAULT); 
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
  
        return null;  
    }
    
    /** 
     * RAS签名后的验证 
     *  
     * @param content 
     *            签名字符串
     * @param sign
     *            签名值
     * @param publicKey 公钥 
     *              
     * @return 是否验证成功 
     */  
    public static boolean doCheck(String content, String sign, String publicKey) {    	
            // Returns false both when the signature does not match and when any step throws, such
            // as for a malformed key or signature, or null content.
            try {  	            
                KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);  
                byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
                PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));  

                java.security.Signature signature = Signature  
                        .getInstance(SIGN_ALGORITHMS);  
  
                signature.initVerify(pubKey);  
                signature.update(content.getBytes("utf-8"));  
                
                boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT)); 
                return bverify;  
  
            } catch (Exception e) {  
                e.printStackTrace();  
            } 
            return false;
    }  

}
