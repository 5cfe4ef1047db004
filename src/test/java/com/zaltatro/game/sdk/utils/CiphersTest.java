/*
 * Round-trips the two ciphers. PasswordUtils output must decrypt with a standard RSA PKCS#1 cipher
 * and the matching private key, and CipherUtil text must decrypt only with the key it was made
 * with.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;

public class CiphersTest {

    @Test
    public void forumPasswordIsRsaPkcs1ForTheBase64PublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();

        // The public key is passed as Base64 of its encoded form, and the result also comes back
        // as Base64.
        String sent = PasswordUtils.encrypt("secret1", Base64Util.encode(pair.getPublic().getEncoded()));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("secret1", new String(cipher.doFinal(Base64Util.decode(sent)), "UTF-8"));
        // Without the key library there is no key: the forum gets no password.
        assertNull(PasswordUtils.encrypt("secret1", ""));
    }

    @Test
    public void desTextDecryptsWithItsKeyOnly() {
        String cipherText = CipherUtil.encrypt("com.calbelio.hundou", "a1b2c3d4");

        assertEquals("com.calbelio.hundou", CipherUtil.decrypt(cipherText, "a1b2c3d4"));
        // Decrypting with a different key returns null rather than throwing.
        assertNull(CipherUtil.decrypt(cipherText, ""));
    }
}
