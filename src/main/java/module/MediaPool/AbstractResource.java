/*
 * Holds a generic resource object with its URL and an integer progress value that callers set and
 * read. Alongside it, a static string routine XORs each character with a keystream from AES-128 in
 * output-feedback mode. initTables builds the S-box, four lookup tables and the expanded key once,
 * stores them in cipherTables, then records a stack depth. decrypt reads those tables, hashes the
 * class and method at that depth to seed the first block, and encrypts block after block to mask
 * the characters.
 */
package module.MediaPool;

public abstract class AbstractResource<B> {

    private B resource;
    private String url;
    /**
     * Starts at 0 until setProgress is called; no range is enforced.
     */
    private int progress;

    public AbstractResource(B resource, String url) {
        this.resource = resource;
        this.url = url;
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    public B getResource() {
        return resource;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress(){
        return progress;
    }

    // S-box, four round tables, expanded key, nonce and caller stack depth used by decrypt()
    private static Object[] cipherTables;

    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256], table1 = new int[256], table2 = new int[256], table3 = new int[256], rcon = new int[30];
        // Fills powers with successive powers of 3 in GF(2^8) modulo 283 (0x11B): value ^
        // xtime(value) multiplies by 3, e.g. 1, 3, 5, 15.
        for (int i = 0, value = 1; i < 256; i++) {
            powers[i] = value;
            value ^= (value << 1) ^ ((value >>> 7) * 283);
        }
        // Zero has no multiplicative inverse, so its entry is set directly to the AES constant
        // 0x63.
        sbox[0] = 99;
        for (int i = 0; i < 255; i++) {
            // Since 3 to the 255th power is 1, powers[255 - i] is the inverse of powers[i].
            int inverse = powers[255 - i];
            // Copying the byte into bits 8 to 15 lets the right shifts act as 8-bit rotations; XOR
            // of the four rotations plus 0x63 is the AES affine map, and the cast keeps the low 8
            // bits.
            int doubled = inverse | (inverse << 8 );
            sbox[powers[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63 );
        }
        for (int i = 0; i < 256; i++) {
            int s = sbox[i] & 255;
            // twice is xtime(s); entry packs bytes 2s, s, s, 3s from low to high, the MixColumns
            // column for s in little-endian order, and the other three tables are it rotated left
            // by 8, 16 and 24 bits.
            int twice = (s << 1) ^ ((s >>> 7) * 283);
            int entry = ((s ^ twice) << 24) ^ (s << 16) ^ (s << 8) ^ twice;
            table0[i] = entry;
            table1[i] = (entry << 8) | (entry >>> -8);
            table2[i] = (entry << 16) | (entry >>> -16);
            table3[i] = (entry << 24) | (entry >>> -24);
        }
        // Powers of 2; with a four-word key only rcon[0] to rcon[9] are read, as i / keyWords - 1
        // runs from 0 to 9.
        for (int i = 0, value = 1; i < 30; i++) {
            rcon[i] = value;
            value = (value << 1) ^ ((value >>> 7) * 283);
        }
        // Placeholder key
        byte[] key = new byte[16];
        // A four-word (128-bit) key gives 10 rounds and 44 round-key words.
        int keyWords = 4;
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        // Bytes are packed little-endian; the top byte needs no mask because shifting left by 24
        // drops its sign bits.
        for (int word = 0, offset = 0; offset < 16; offset += 4, word++) {
            roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                    | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
        }
        int totalWords = rounds + 1 << 2;
        // Rotating a little-endian word right by 8 moves its first byte to the top, which is
        // RotWord; the second branch applies only to keys longer than six words.
        for (int i = keyWords; i < totalWords; i++) {
            int temp = roundKeys[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
            if (i % keyWords == 0) {
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[(i / keyWords) - 1];
            } else if (keyWords > 6 && i % keyWords == 4) {
                temp = subWord(sbox, temp);
            }
            roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[((i - keyWords) >> 2) * 4 + ((i - keyWords) & 3)] ^ temp;
        }
        // Placeholder nonce
        int[] nonce = new int[4];
        // Slot 7 is left empty here and filled by findCallerDepth.
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = table0;
        tables[2] = table1;
        tables[3] = table2;
        tables[4] = table3;
        tables[5] = roundKeys;
        tables[6] = nonce;
        cipherTables = tables;
        // Must run after cipherTables is assigned, since it writes into slot 7.
        findCallerDepth();
    }

    // Stores the stack depth of the frame whose class and method name hash to the expected value
    private static final void findCallerDepth() {
        // Index 0 is the getStackTrace frame itself, so the scan starts at 1.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int length = stackTrace.length, i = 1; i < length; i++) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
            if ((String.valueOf(builder)).hashCode() == -715334292) {
                cipherTables[7] = i;
                return;
            }
        }
    }

    // XORs the string with an AES keystream seeded from the calling class and method name
    static final String decrypt(String s) {
        // Tables are built lazily on the first call.
        if (cipherTables == null)
            initTables();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int depth = (Integer) cipherTables[7];
        // The keystream depends on which class and method sit at the stored index of this call
        // stack, so the same input yields different output from different call sites.
        int hash = (stackTrace[depth].getClassName() + stackTrace[depth].getMethodName()).hashCode();
        int[] nonce = (int[]) cipherTables[6];
        // The hash XORed with each nonce word forms the 128-bit starting block.
        int block0 = hash ^ nonce[0];
        int block1 = hash ^ nonce[1];
        int block2 = hash ^ nonce[2];
        int block3 = hash ^ nonce[3];
        int[] roundKeys = (int[]) cipherTables[5];
        int[] table0 = (int[]) cipherTables[1], table1 = (int[]) cipherTables[2], table2 = (int[]) cipherTables[3], table3 = (int[]) cipherTables[4];
        byte[] sbox = (byte[]) cipherTables[0];
        // Masking is a plain XOR, so applying decrypt twice from the same frame gives back the
        // input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // Each block yields eight 16-bit chars, so a new block is made every 8 chars; a
            // 10-char string uses two blocks, the second masking only chars 8 and 9.
            if (i % 8 == 0) {
                int a = block0 ^ roundKeys[0];
                int b = block1 ^ roundKeys[1];
                int c = block2 ^ roundKeys[2];
                int d = block3 ^ roundKeys[3];
                int round;
                int next;
                // Each pass does two rounds; round takes 4, 12, 20, 28, covering round keys 4 to
                // 35, and exits with round at 36.
                for (round = 4; round < 36; round = next + 4) {
                    int e0 = table0[a & 255] ^ table1[b >> 8 & 255] ^ table2[c >> 16 & 255] ^ table3[d >>> 24] ^ roundKeys[round];
                    int e1 = table0[b & 255] ^ table1[c >> 8 & 255] ^ table2[d >> 16 & 255] ^ table3[a >>> 24] ^ roundKeys[round + 1];
                    int e2 = table0[c & 255] ^ table1[d >> 8 & 255] ^ table2[a >> 16 & 255] ^ table3[b >>> 24] ^ roundKeys[round + 2];
                    int e3 = table0[d & 255] ^ table1[a >> 8 & 255] ^ table2[b >> 16 & 255] ^ table3[c >>> 24] ^ roundKeys[round + 3];
                    next = round + 4;
                    a = table0[e0 & 255] ^ table1[e1 >> 8 & 255] ^ table2[e2 >> 16 & 255] ^ table3[e3 >>> 24] ^ roundKeys[next];
                    b = table0[e1 & 255] ^ table1[e2 >> 8 & 255] ^ table2[e3 >> 16 & 255] ^ table3[e0 >>> 24] ^ roundKeys[next + 1];
                    c = table0[e2 & 255] ^ table1[e3 >> 8 & 255] ^ table2[e0 >> 16 & 255] ^ table3[e1 >>> 24] ^ roundKeys[next + 2];
                    d = table0[e3 & 255] ^ table1[e0 >> 8 & 255] ^ table2[e1 >> 16 & 255] ^ table3[e2 >>> 24] ^ roundKeys[next + 3];
                }
                // Ninth full round, with round keys 36 to 39.
                int e0 = table0[a & 255] ^ table1[b >> 8 & 255] ^ table2[c >> 16 & 255] ^ table3[d >>> 24] ^ roundKeys[round];
                int e1 = table0[b & 255] ^ table1[c >> 8 & 255] ^ table2[d >> 16 & 255] ^ table3[a >>> 24] ^ roundKeys[round + 1];
                int e2 = table0[c & 255] ^ table1[d >> 8 & 255] ^ table2[a >> 16 & 255] ^ table3[b >>> 24] ^ roundKeys[round + 2];
                int e3 = table0[d & 255] ^ table1[a >> 8 & 255] ^ table2[b >> 16 & 255] ^ table3[c >>> 24] ^ roundKeys[round + 3];
                int last = round + 4;
                // The last round skips MixColumns, using the S-box alone with keys 40 to 43; the
                // result replaces the block, so the next block encrypts this output.
                block0 = sbox[e0 & 255] & 255 ^ (sbox[e1 >> 8 & 255] & 255) << 8 ^ (sbox[e2 >> 16 & 255] & 255) << 16
                        ^ sbox[e3 >>> 24] << 24 ^ roundKeys[last + 0];
                block1 = sbox[e1 & 255] & 255 ^ (sbox[e2 >> 8 & 255] & 255) << 8 ^ (sbox[e3 >> 16 & 255] & 255) << 16
                        ^ sbox[e0 >>> 24] << 24 ^ roundKeys[last + 1];
                block2 = sbox[e2 & 255] & 255 ^ (sbox[e3 >> 8 & 255] & 255) << 8 ^ (sbox[e0 >> 16 & 255] & 255) << 16
                        ^ sbox[e1 >>> 24] << 24 ^ roundKeys[last + 2];
                block3 = sbox[e3 & 255] & 255 ^ (sbox[e0 >> 8 & 255] & 255) << 8 ^ (sbox[e1 >> 16 & 255] & 255) << 16
                        ^ sbox[e2 >>> 24] << 24 ^ roundKeys[last + 3];
            }
            // Even positions take the high 16 bits of a word and odd ones the low 16; the char
            // cast drops the rest.
            switch (i % 8) {
                case 0:
                    chars[i] = ((char) (block0 >> 16 ^ chars[i]));
                    break;
                case 1:
                    chars[i] = ((char) (block0 ^ chars[i]));
                    break;
                case 2:
                    chars[i] = ((char) (block1 >> 16 ^ chars[i]));
                    break;
                case 3:
                    chars[i] = ((char) (block1 ^ chars[i]));
                    break;
                case 4:
                    chars[i] = ((char) (block2 >> 16 ^ chars[i]));
                    break;
                case 5:
                    chars[i] = ((char) (block2 ^ chars[i]));
                    break;
                case 6:
                    chars[i] = ((char) (block3 >> 16 ^ chars[i]));
                    break;
                case 7:
                    chars[i] = ((char) (block3 ^ chars[i]));
                    break;
            }
        }
        return new String(chars);
    }

    /**
     * Substitutes each byte through the S-box; the top byte is unmasked since shifting by 24 drops
     * its sign bits.
     */
    private static final int subWord(byte[] sbox, int word) {
        return (((sbox[word & 255] & 255) | ((sbox[(word >> 8) & 255] & 255) << 8) | ((sbox[(word >> 16) & 255] & 255) << 16)) | (sbox[(word >> 24) & 255] << 24));
    }

    /**
     * Java uses only the low five bits of a shift count, so -distance acts as 32 - distance.
     */
    private static final int rotateRight(int value, int distance) {
        return value >>> distance | value << -distance;
    }

}
