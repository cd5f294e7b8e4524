/*
 * Detects which server version is running, keeps it in a static field shared by every instance,
 * and builds random letter strings. The static block must run initConstants before
 * initLookupTable, because the table's size and indexes come from the constants array. Only after
 * that does it seed version from the table. setVersion probes version names through isVersion,
 * which both tests for a match and records it, and falls back to an error marker when none fits;
 * getVersion then reads the stored value.
 */
package de.galnero.ultrachatclear.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;

public class UltraChatClearAPI {

    /**
     * This instance initializer runs after the static block, so constants is already filled here.
     */
    public boolean isClearing = constants[0] != 0;
    static String version;

    private static String[] lookupTable;
    private static int[] constants;

    private static void initConstants() {
        constants = new int[9];
        constants[0] = (0x55 ^ 0x21 ^ (0xC2 ^ 0x91)) & (125 + 122 - 230 + 131 ^ 12 + 26 - -61 + 80 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x70 ^ 0x74;
        constants[5] = 0x7F ^ 0x7A;
        constants[6] = 0xAF ^ 0xA9;
        constants[7] = 0x23 ^ 0x24;
        constants[8] = 0xC9 ^ 0xC1;
    }

    private static void initLookupTable() {
        lookupTable = new String[constants[7]];
        lookupTable[constants[0]] = decryptXOR("", "");
        lookupTable[constants[1]] = "v_";
        lookupTable[constants[2]] = "";
        lookupTable[constants[3]] = "_";
        lookupTable[constants[4]] = ".";
        lookupTable[constants[5]] = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        lookupTable[constants[6]] = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static boolean isAtLeast(int n, int n2) {
        return n >= n2;
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at position n modulo the key
     * length, cycling through the key; with a three-char key the fourth char reuses the first key
     * char.
     */
    private static String decryptXOR(String encryptedStr, String xorKey) {
        encryptedStr = new String(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = xorKey.toCharArray();
        int n = constants[0];
        char[] encryptedChars = encryptedStr.toCharArray();
        int length = encryptedChars.length;
        for (int i = constants[0]; isLessThan(i, length); ++i) {
            char encryptedChar = encryptedChars[i];
            stringBuilder.append((char)(encryptedChar ^ keyChars[n % keyChars.length]));
            "".length();
            ++n;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the key, keeps the first constants[8] bytes as the DES key, and decrypts in mode 2
     * (Cipher.DECRYPT_MODE); any failure prints the stack trace and returns null, so callers must
     * handle null.
     */
    private static String decryptDES(String encryptedStr, String desKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(desKey.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String encryptedStr, String cipherKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(cipherKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void setVersion() {
        // The && chain short-circuits: probing stops at the first version isVersion accepts, and
        // that call has already written version; the error marker is stored only when all nine
        // miss.
        if (isZero(isVersion(VersionTypes.v_1_8) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_9) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_10) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_11) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_12) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_13) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_14) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_15) ? 1 : 0) && isZero(isVersion(VersionTypes.v_1_16) ? 1 : 0)) {
            version = VersionTypes.v_error.toString();
        }
    }

    public boolean isVersion(VersionTypes versionTypes) {
        // Strips the "v_" prefix and turns each remaining underscore into a dot, so a name such as
        // "v_1_12" becomes "1.12", which is then searched for in the lowercased Bukkit version
        // string.
        String string = versionTypes.toString().replace(lookupTable[constants[1]], lookupTable[constants[2]]);
        string = string.replace(lookupTable[constants[3]], lookupTable[constants[4]]);
        // This is a plain substring test; on a hit the converted name overwrites the shared
        // version even when isVersion is called directly rather than from setVersion.
        if (isNonZero(Bukkit.getServer().getVersion().toLowerCase().contains(string) ? 1 : 0)) {
            version = string;
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns length letters, each drawn uniformly from the 52 letters; the index bound comes from
     * slot 6 and the char from slot 5, which hold the same string, so the index stays in range; a
     * length of zero or below yields an empty string.
     */
    public String letterGenerator(int length) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        int i = constants[0];
        while (!isAtLeast(i, length)) {
            stringBuilder.append(lookupTable[constants[5]].toCharArray()[random.nextInt(lookupTable[constants[6]].toCharArray().length)]);
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    static {
        initConstants();
        initLookupTable();
        version = lookupTable[constants[0]];
    }
}
