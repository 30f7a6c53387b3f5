/*
 * Holds the feed part of a REST response and also supplies the static string decoder that this
 * package's deserializers call for JSON names and values. The first toString call runs setId31037,
 * which builds the AES S-box, T-tables and expanded 128-bit key into the shared stringTables
 * array. It then runs findCallerDepth, which records a stack frame index. Each toString call
 * hashes the class and method name found at that index and mixes the hash with the stored seed
 * into a starting block. It then XORs the characters with a key stream made by encrypting that
 * block again and again.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MobiiFeedObjectRequest extends RestObjectRequest
{

    /**
     * Inner, non-static class, so each instance belongs to an enclosing MobiiFeedObjectRequest.
     */
    public class MobiiFeed
    {

        public List<StoryObject> feedData;

        public long lastUpdated;


    }


    /**
     * Kept by a Gson instance built with excludeFieldsWithoutExposeAnnotation; feedData and
     * lastUpdated inside MobiiFeed carry no such mark.
     */
    @Expose
    public MobiiFeed mobiiFeed;

    // [0] S-box, [1..4] T-tables, [5] round keys, [6] block seed, [7] stack depth of the caller
    private static Object[] stringTables;

    /**
     * A negative shift distance works because Java masks int shift counts to five bits, so value
     * << -8 equals value << 24.
     */
    private  static int rotateRight(int value, int distance) {
        return value >>> distance | value << -distance;
    }

    /**
     * Substitutes each of the word's four bytes separately. The top byte is not masked, which does
     * not matter because the shift by 24 keeps only its low 8 bits.
     */
    private  static int subWord(byte[] sbox, int word) {
        return sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
                | (sbox[word >> 16 & 0xff] & 0xff) << 16 | sbox[word >> 24 & 0xff] << 24;
    }

    // Builds the string tables; the caller depth lookup matches on this method's name
    private  static void setId31037() {
        // exp holds the powers of 3 in GF(2^8). x ^ (x << 1) is x times 3, and adding 283 (0x11B)
        // when bit 7 was set reduces the result by the AES polynomial. Starting from 1, the values
        // run 1, 3, 5, 15.
        int[] exp = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];

        int x = 1;
        for (int i = 0; i < 256; i++) {
            exp[i] = x;
            x ^= x << 1 ^ (x >>> 7) * 283;
        }

        // 0 has no inverse, so its entry is set to 99 (0x63) directly. For every other value,
        // exp[255 - i] is the inverse of exp[i], and the shifts of the doubled byte a perform the
        // affine map's cyclic rotations.
        sbox[0] = 99;
        for (int i = 0; i < 255; i++) {
            int inverse = exp[255 - i];
            int a = inverse | inverse << 8;
            sbox[exp[i]] = (byte) (a ^ (a >> 4 ^ a >> 5 ^ a >> 6 ^ a >> 7) ^ 0x63);
        }

        // Each T-table entry is one MixColumns column for S-box output s, packed little-endian as
        // 2s, s, s, 3s, where s2 is 2s and s ^ s2 is 3s. te1 to te3 are the same word rotated left
        // by 8, 16 and 24 bits.
        for (int i = 0; i < 256; i++) {
            int s = sbox[i] & 0xff;
            int s2 = s << 1 ^ (s >>> 7) * 283;
            int t = ((s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2) & ~0;
            te0[i] = t;
            te1[i] = t << 8 | t >>> -8;
            te2[i] = t << 16 | t >>> -16;
            te3[i] = t << 24 | t >>> -24;
        }

        // Round constants are repeated doublings in GF(2^8): 1, 2, 4, up to 128, then 27 (0x1B). A
        // 16-byte key uses only the first ten.
        x = 1;
        for (int i = 0; i < 30; i++) {
            rcon[i] = x;
            x = x << 1 ^ (x >>> 7) * 283;
        }

        byte[] key = new byte[16]; // placeholder key

        // nk is the key length in 32-bit words; 4 words give 10 rounds and 44 round-key words,
        // which toString reads four at a time.
        int nk = 4;
        int rounds = nk + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        // Loads the key bytes little-endian. The index groups as ((word >> 2) * 4 + word) & 3,
        // which for word 0 to 3 is just word.
        for (int word = 0, offset = 0; offset < 16; offset += 4, word++) {
            roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                    | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
        }
        int total = rounds + 1 << 2;
        // Each word is the word nk places back XOR temp. Every nk-th word first gets rotate,
        // substitute and a round constant, so i = 4 uses rcon[0] = 1. The nk > 6 branch never runs
        // with nk = 4.
        for (int i = nk; i < total; i++) {
            int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
            if (i % nk == 0) {
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[i / nk - 1];
            } else if (nk > 6 && i % nk == 4) {
                temp = subWord(sbox, temp);
            }
            roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(i - nk >> 2) * 4 + (i - nk & 3)] ^ temp;
        }

        int[] seed = new int[4]; // placeholder seed

        // The slot layout follows the stringTables comment. The array is published before
        // findCallerDepth runs because that method writes slot 7 into it.
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = te0;
        tables[2] = te1;
        tables[3] = te2;
        tables[4] = te3;
        tables[5] = roundKeys;
        tables[6] = seed;
        stringTables = tables;
        findCallerDepth();
    }

    // Stores the stack index that toString(String) uses to find its caller
    private  static void findCallerDepth() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            // Scans the frames from index 1 and stops at the first whose class name plus method
            // name hashes to the stored constant, saving that index in slot 7.
            for (int depth = 1; depth < length; depth++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder = builder.append(stackTrace[depth].getClassName())
                            .append(stackTrace[depth].getMethodName());
                } catch (Exception e) {
                    // A frame whose names cannot be read sets fallback index 4, but the scan goes
                    // on, and a later match overwrites it.
                    stringTables[7] = 4;
                } finally {
                    if (builder.toString().hashCode() == 2115985503) {
                        stringTables[7] = depth;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Fallback index 3 is used when taking the stack trace itself fails.
            stringTables[7] = 3;
        }
    }

    // Decodes a string constant; the key stream depends on the calling class and method
    static final String toString(String s) {
        if (stringTables == null) {
            setId31037();
        }
        // The stack is read afresh on every call, so the key stream comes from whatever frame sits
        // at the stored index for this particular call.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int depth = ((Integer) stringTables[7]).intValue();
        int hashCode = (stackTrace[depth].getClassName() + stackTrace[depth].getMethodName()).hashCode();
        int[] seed = (int[]) stringTables[6];
        // The starting block is the caller hash XOR each seed word. Call sites with the same class
        // and method name therefore share one key stream.
        int w0 = hashCode ^ seed[0];
        int w1 = hashCode ^ seed[1];
        int w2 = hashCode ^ seed[2];
        int w3 = hashCode ^ seed[3];
        int[] roundKeys = (int[]) stringTables[5];
        int[] te0 = (int[]) stringTables[1];
        int[] te1 = (int[]) stringTables[2];
        int[] te2 = (int[]) stringTables[3];
        int[] te3 = (int[]) stringTables[4];
        byte[] sbox = (byte[]) stringTables[0];
        // toCharArray returns a new array, so s itself is left unchanged.
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            if (i % 8 == 0) {
                // encrypt the block again for the next 8 characters
                int s0 = w0 ^ roundKeys[0];
                int s1 = w1 ^ roundKeys[1];
                int s2 = w2 ^ roundKeys[2];
                int s3 = w3 ^ roundKeys[3];
                int round;
                // Each pass runs two full rounds, the first writing t0 to t3 and the second s0 to
                // s3. Round keys 4 to 35 thus cover rounds 1 to 8, and the loop exits with round =
                // 36.
                for (round = 4; round < 36; round += 8) {
                    int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff]
                            ^ te3[s3 >>> 24] ^ roundKeys[round];
                    int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff]
                            ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                    int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff]
                            ^ te3[s1 >>> 24] ^ roundKeys[round + 2];
                    int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff]
                            ^ te3[s2 >>> 24] ^ roundKeys[round + 3];
                    int next = round + 4;
                    s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                            ^ roundKeys[next];
                    s1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                            ^ roundKeys[next + 1];
                    s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                            ^ roundKeys[next + 2];
                    s3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                            ^ roundKeys[next + 3];
                }
                // Ninth full round, using round keys 36 to 39.
                int t0 = te0[s0 & 0xff] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff] ^ te3[s3 >>> 24]
                        ^ roundKeys[round];
                int t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff] ^ te3[s0 >>> 24]
                        ^ roundKeys[round + 1];
                int t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                        ^ roundKeys[round + 2];
                int t3 = te0[s3 & 0xff] ^ te1[s0 >> 8 & 0xff] ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                        ^ roundKeys[round + 3];
                int last = round + 4;
                // The last round has no MixColumns, so it uses the bare S-box with round keys 40
                // to 43. Its output replaces w0 to w3 and is the input block for the next 8
                // characters.
                w0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24 ^ roundKeys[last];
                w1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24 ^ roundKeys[last + 1];
                w2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24 ^ roundKeys[last + 2];
                w3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24 ^ roundKeys[last + 3];
            }
            // Each 128-bit block masks 8 characters at 16 bits apiece: even positions take a
            // word's high half and odd positions its low half. For i = 5, i % 8 is 5, so the
            // character is XORed with the low 16 bits of w2. At i = 8 a new block is made first.
            switch (i % 8) {
                case 0:
                    cs[i] = (char) (w0 >> 16 ^ cs[i]);
                    break;
                case 1:
                    cs[i] = (char) (w0 ^ cs[i]);
                    break;
                case 2:
                    cs[i] = (char) (w1 >> 16 ^ cs[i]);
                    break;
                case 3:
                    cs[i] = (char) (w1 ^ cs[i]);
                    break;
                case 4:
                    cs[i] = (char) (w2 >> 16 ^ cs[i]);
                    break;
                case 5:
                    cs[i] = (char) (w2 ^ cs[i]);
                    break;
                case 6:
                    cs[i] = (char) (w3 >> 16 ^ cs[i]);
                    break;
                case 7:
                    cs[i] = (char) (w3 ^ cs[i]);
                    break;
                default:
                    break;
            }
        }
        return new String(cs);
    }

}
