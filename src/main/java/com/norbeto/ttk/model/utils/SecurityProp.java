/*
 * Stores an ordered map of string keys to optional string values in an AES-CBC file and reads it
 * back. save serializes the entries with DataOutputStream, encrypts them under a fresh random IV
 * and writes the IV ahead of the ciphertext. The reading constructor splits the file at byte 16 in
 * the same way and reads the entries back with DataInputStream. Both sides must be given the same
 * key text, since each derives its AES key through key().
 */
package com.norbeto.ttk.model.utils;

import com.norbeto.ttk.model.TTKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys and values kept in a file encrypted with AES-128 under a 16-character key: a random IV,
 * then the entries. A value may be null.
 */
public class SecurityProp {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * LinkedHashMap keeps insertion order, so save writes entries in the order they were read or
     * first put, and putting an existing name replaces its value in place.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public SecurityProp() {
    }

    /** Reads the file; a file that can't be read or decrypted holds no entries. */
    public SecurityProp(File file, String key) throws TTKException {
        try {
            byte[] all = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(all);
            } finally {
                in.close();
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(Arrays.copyOf(all, 16)));
            DataInputStream entries = new DataInputStream(new ByteArrayInputStream(cipher.doFinal(all, 16, all.length - 16)));
            // The entry layout matches save: an int count, then for each entry the name, a boolean
            // telling whether a value follows, and the value.
            for (int n = entries.readInt(); n > 0; n--) {
                String name = entries.readUTF();
                values.put(name, entries.readBoolean() ? entries.readUTF() : null);
            }
        } catch (Exception e) {
            // Clearing drops any entries read before the failure, so a damaged or wrongly keyed
            // file yields no entries rather than a partial set.
            values.clear();
        }
    }

    private static SecretKeySpec key(String key) throws IOException {
        // The key's UTF-8 bytes are cut or zero-padded to 16 bytes: a 10-byte key gains six zero
        // bytes, and a 20-byte key loses its last four.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
    }

    public int size() {
        return values.size();
    }

    public String getStringValue(String name) {
        return values.get(name);
    }

    public void put(String name, String value) {
        values.put(name, value);
    }

    public void save(File file, String key) throws TTKException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream entries = new DataOutputStream(bytes);
            entries.writeInt(values.size());
            for (Map.Entry<String, String> e : values.entrySet()) {
                entries.writeUTF(e.getKey());
                entries.writeBoolean(e.getValue() != null);
                if (e.getValue() != null) {
                    entries.writeUTF(e.getValue());
                }
            }
            // A new IV on every save, so saving the same entries twice gives different files.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(iv);
                out.write(cipher.doFinal(bytes.toByteArray()));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // writeUTF refuses a name or value over 65535 encoded bytes, which also fails the save
            // here.
            throw new TTKException("保存数据失败");
        }
    }
}
