/* Stand-in for the terminal's device library: the crypto unit, single DES in ECB mode with the first 8 key bytes. */
package com.pax.api;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ComputingManager {
    private static final ComputingManager INSTANCE = new ComputingManager();

    public static ComputingManager getInstance() {
        return INSTANCE;
    }

    /** mode 1 encrypts, 0 decrypts; data is whole 8-byte blocks. */
    public byte[] des(byte[] data, byte[] key, byte mode) throws DeviceException {
        if (data == null || data.length == 0 || data.length % 8 != 0 || key == null || key.length < 8
                || (mode != 0 && mode != 1)) {
            throw new DeviceException(1);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new DeviceException(97);
        }
    }
}
