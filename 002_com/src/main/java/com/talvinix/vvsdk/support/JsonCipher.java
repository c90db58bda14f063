package com.talvinix.vvsdk.support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The cipher of the account files shared with the app (the format of its DESUtils): DES in ECB
 * mode with PKCS5 padding under the shared key, written as Base64 text. Text that is not such a
 * file fails with IllegalBlockSizeException.
 */
public class JsonCipher {
    private static final byte[] KEY = "vvcommon".getBytes(StandardCharsets.US_ASCII);

    public String encrypt(String text) throws IllegalBlockSizeException {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws IllegalBlockSizeException {
        byte[] data;
        try {
            data = Base64.decode(text.trim(), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IllegalBlockSizeException("not Base64: " + e.getMessage());
        }
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data) throws IllegalBlockSizeException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }
}
