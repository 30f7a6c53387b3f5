/*
 * Holds a user's birth year and gender on top of the identity fields, and the constructor stores
 * both through reflective calls whose lookup names come from decrypt(). The first call to
 * decrypt() builds the AES tables and a 10-round expanded key into the shared cachedTables array.
 * It then forms a starting block from a stack-frame hash and four mask words, encrypts that block
 * over and over, and XORs each 128-bit result over the next eight chars. resolveCallerIndex() must
 * run after cachedTables is assigned, because it writes slot 7, which decrypt() reads to pick the
 * frame.
 */
package module.session.postdata;

import actv8.me.tvwalletsdk.Application$BuildConfig;

public class UserRegistrationPostData extends AbstractIdentityPostData {
    private static Object[] cachedTables;  // {box, t0, t1, t2, t3, rk, key mask, callerIndex}

    public String userBirthYear;

    public int userGender;

    public UserRegistrationPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfo,
                                    String userEmail, String userPassword, String userBirthYear,
                                    int gender, String userSecrKey, String udid) {
        // super receives the arguments in a different order from this constructor's parameter
        // list, so keep the two lists matched by name, not by position.
        super(userSecrKey, udid, appIdentity, userEmail, userPassword, deviceInfo);

        try {
            // The first reflective result is unboxed as a Boolean, so it must be a non-null
            // Boolean. Only when it is false is the birth year handed to the second call on this
            // object.
            if (!(Boolean) Application$BuildConfig.invoke(decrypt(""), -357751450, new Object[]{userBirthYear}))
                Application$BuildConfig.invokeOn(Application$BuildConfig.lookup(decrypt("")), this, -427281645, userBirthYear);
            // The gender call runs on every path, whatever the check above returned.
            Application$BuildConfig.invokeOn(Application$BuildConfig.lookup(decrypt("")), this, 585610622, gender);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword here only satisfies Java's
            // rule that this path must end abruptly.
            throw sneakyThrow(thrown);
        }
    }


    // Accessor of a hidden string: returns it as it is
    static String setSource(String s) {
        return s;
    }

    /**
     * Rotates the 32 bits right by extent. Example: 0x11223344 rotated by 8 gives 0x44112233, and
     * rotating by 24 moves every byte up one place.
     */
    private static final int rotateRight(final int val, final int extent) {
        return (val >>> extent) | (val << (32 - extent));
    }

    /**
     * Passes each of the four bytes of v through the S-box and keeps every byte in its position;
     * the leading 0 ^ adds nothing.
     */
    private static final int substituteWord(final byte[] box, final int v) {
        return (0 ^
                ((0x000000FF & ((int) box[0x000000FF & (v >> 24)])) << 24) ^
                ((0x000000FF & ((int) box[0x000000FF & (v >> 16)])) << 16) ^
                ((0x000000FF & ((int) box[0x000000FF & (v >> 8)])) << 8) ^
                (0x000000FF & ((int) box[0x000000FF & (v)]))
        );
    }

    // Builds the AES S-box, the T-tables and the expanded key used by decrypt()
    private static final void initTables() {
        final int[] exp = new int[256];
        final byte[] box = new byte[256];
        final int[] t0 = new int[256];
        final int[] t1 = new int[256];
        final int[] t2 = new int[256];
        final int[] t3 = new int[256];
        final int[] rcon = new int[30];
        int i = 0;
        int tmp = 1;

        // Each step multiplies tmp by 3 in GF(2^8), giving 1, 3, 5, 15, 17, 51 and so on.
        // Multiplying by 0x11b clears bit 8 exactly when tmp had bit 7 set before shifting.
        for (i = 0; i < 256; i++) {
            exp[i] = tmp;
            tmp = tmp ^ (tmp << 1) ^ ((tmp >>> 7) * 0x11b);
        }
        i = 0;
        tmp = 0;
        // Zero has no inverse, so its S-box entry is set directly. The loop below fills the other
        // 255 entries, using exp[255 - i] as the inverse of exp[i].
        box[0] = (byte) 0x63;
        while (i < 255) {
            tmp = exp[255 - i];
            // Copying the byte into bits 8 to 15 lets plain right shifts act as 8-bit rotations
            // for the affine step.
            tmp = (tmp << 8) | tmp;
            box[exp[i]] = (byte) ((tmp ^ (tmp >> 4) ^ (tmp >> 5) ^
                    (tmp >> 6) ^ (tmp >> 7) ^ 0x63) & 0x000000FF);
            i++;
        }

        // Each t0 entry packs 3·s, s, s and 2·s from the high byte to the low byte, where s is the
        // S-box value. t1, t2 and t3 are the same word rotated up by 8, 16 and 24 bits, which
        // matches the little-endian column order used in decrypt().
        for (i = 0; i < 256; i++) {
            tmp = 0x000000FF & ((int) box[i]);
            final int ve = (tmp << 1) ^ ((tmp >>> 7) * 0x11b);
            final int vo = tmp;
            final int vd = ((ve ^ vo) << 24) ^ (vo << 16) ^ (vo << 8) ^ ve;
            t3[i] = rotateRight(t2[i] = rotateRight(t1[i] = rotateRight(t0[i] = vd, 24), 24), 24);
        }

        // Successive doublings give 1, 2, 4, …, 0x80, 0x1b, 0x36. A 128-bit key uses only the
        // first ten entries.
        tmp = 0x00000001;
        i = 0;
        while (i < 30) {
            rcon[i] = tmp;
            tmp = (tmp << 1) ^ ((tmp >>> 7) * 0x11b);
            i++;
        }

        // 128-bit cipher key
        byte[] iv = new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

        // 44 words hold the initial key plus ten round keys of four words each.
        int[] rk = new int[4 * (10 + 1)];
        int rkOff = 0, rkCount;

        int seed = 0;
        // Loads the 16 key bytes as four little-endian words. The loop leaves seed at 4, the key
        // length in words, which the expansion below uses as its period.
        for (seed = tmp = 0; tmp < 16; seed++, tmp += 4) {
            rk[seed] =
                    ((int) iv[tmp + 0] & 0xFF) |
                            (((int) iv[tmp + 1] & 0xFF) << 8) |
                            (((int) iv[tmp + 2] & 0xFF) << 16) |
                            ((int) iv[tmp + 3] << 24);
        }
        rkCount = rk.length;
        i = 4;
        while (i < rkCount) {
            tmp = rk[i - 1];
            // On every fourth word, the previous word is rotated by one byte, passed through the
            // S-box and XORed with the next round constant. For i = 4 to 40 the constant index i /
            // 4 - 1 runs from 0 to 9.
            if (i % seed == 0) {
                tmp = substituteWord(box, rotateRight(tmp, 8));
                tmp ^= rcon[i / seed - 1];
            } else if ((seed > 6) && (i % seed == 4)) {
                tmp = substituteWord(box, tmp);
            }

            rk[rkOff + i] = rk[rkOff + i - seed] ^ tmp;

            i++;
        }
        // decrypt() XORs these four words with the caller hash to form the first block it
        // encrypts.
        final int[] _IV = new int[4];
        _IV[0] = 680975986;
        _IV[1] = 472577989;
        _IV[2] = 180417094;
        _IV[3] = 1831116324;
        // Slot 7 stays null until resolveCallerIndex() below sets the stack depth.
        cachedTables = new Object[]{box, t0, t1, t2, t3, rk, _IV, null};

        resolveCallerIndex();
    }

    private static final void resolveCallerIndex() {
        // Finds the stack depth of the frame whose class and method name hash to the marker value;
        // decrypt() keys on the frame found at that depth
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Index 0 is skipped. The search ends at the first frame whose joined class and method
            // name matches the hash.
            for (int i = 1, l = stackTrace.length; i < l; i++) {
                StringBuilder behindMethodName = new StringBuilder();
                try {
                    behindMethodName.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                } catch (Exception e) {
                    // A failure while reading names records depth 4, but the loop keeps going. The
                    // finally block still tests what was appended, so a later match can replace
                    // that 4.
                    cachedTables[7] = 4;
                } finally {
                    if (behindMethodName.toString().hashCode() == -551965960) {
                        cachedTables[7] = i;
                        return;
                    }

                }
            }
        } catch (Exception e) {
            // If the walk itself throws, depth 3 is recorded. If no frame matches and nothing
            // throws, slot 7 stays null.
            cachedTables[7] = 3;
        }
    }

    static final String decrypt(String s) {
        if(cachedTables == null)
            initTables();

        // The depth counts from decrypt()'s own stack, so the frame hashed, and with it the whole
        // keystream, depends on the call chain that reached decrypt(). The same input gives
        // different output from a different caller.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int endH = (stackTrace[(Integer)cachedTables[7]].getClassName() + stackTrace[(Integer)cachedTables[7]].getMethodName()).hashCode();

        int k0 = (endH ^ ((int[])cachedTables[6])[0]), k1 = (endH ^ ((int[])cachedTables[6])[1]), k2 = (endH ^ ((int[])cachedTables[6])[2]), k3 = (endH ^ ((int[])cachedTables[6])[3]);
        final int[] rk = (int[])cachedTables[5], t0 = (int[])cachedTables[1], t1 = (int[])cachedTables[2], t2 = (int[])cachedTables[3], t3 = (int[])cachedTables[4];
        final byte[] box = (byte[])cachedTables[0];

        // An empty string returns empty without encrypting any block. The XOR is its own inverse,
        // so running decrypt() twice from the same frame gives back the input.
        final char[] cc = s.toCharArray();
        int c0, c1, c2, c3;
        int t00, t10, t20, t30;
        int kOff;

        for(int i = 0, cl = cc.length; i < cl; i++)
        {
            // every 8 chars the key block is encrypted again to give the next 128 bits of keystream
            if(i % 8 == 0)
            {
                // The block fed in is the previous output, so the n-th block of keystream is the
                // start block encrypted n times. Chars 0–7 use the first result, chars 8–15 the
                // second, and so on.
                c0 = k0;
                c1 = k1;
                c2 = k2;
                c3 = k3;
                kOff = 0;
                c0 ^= rk[kOff + 0];
                c1 ^= rk[kOff + 1];
                c2 ^= rk[kOff + 2];
                c3 ^= rk[kOff + 3];
                kOff += 4;

                // rounds 1 - 8, two per pass
                while (kOff < 36)
                {
                    t00 = t0[0x000000FF & c0] ^
                            t1[0x000000FF & (c1 >> 8)] ^
                            t2[0x000000FF & (c2 >> 16)] ^
                            t3[c3 >>> 24] ^
                            rk[kOff + 0];

                    t10 = t0[0x000000FF & c1] ^
                            t1[0x000000FF & (c2 >> 8)] ^
                            t2[0x000000FF & (c3 >> 16)] ^
                            t3[c0 >>> 24] ^
                            rk[kOff + 1];

                    t20 = t0[0x000000FF & c2] ^
                            t1[0x000000FF & (c3 >> 8)] ^
                            t2[0x000000FF & (c0 >> 16)] ^
                            t3[c1 >>> 24] ^
                            rk[kOff + 2];

                    t30 = t0[0x000000FF & c3] ^
                            t1[0x000000FF & (c0 >> 8)] ^
                            t2[0x000000FF & (c1 >> 16)] ^
                            t3[c2 >>> 24] ^
                            rk[kOff + 3];

                    kOff += 4;
                    c0 = t0[0x000000FF & t00] ^
                            t1[0x000000FF & (t10 >> 8)] ^
                            t2[0x000000FF & (t20 >> 16)] ^
                            t3[t30 >>> 24] ^
                            rk[kOff + 0];
                    c1 = t0[0x000000FF & t10] ^
                            t1[0x000000FF & (t20 >> 8)] ^
                            t2[0x000000FF & (t30 >> 16)] ^
                            t3[t00 >>> 24] ^
                            rk[kOff + 1];
                    c2 = t0[0x000000FF & t20] ^
                            t1[0x000000FF & (t30 >> 8)] ^
                            t2[0x000000FF & (t00 >> 16)] ^
                            t3[t10 >>> 24] ^
                            rk[kOff + 2];
                    c3 = t0[0x000000FF & t30] ^
                            t1[0x000000FF & (t00 >> 8)] ^
                            t2[0x000000FF & (t10 >> 16)] ^
                            t3[t20 >>> 24] ^
                            rk[kOff + 3];

                    kOff += 4;
                }

                // round 9
                t00 = t0[0x000000FF & c0] ^
                        t1[0x000000FF & (c1 >> 8)] ^
                        t2[0x000000FF & (c2 >> 16)] ^
                        t3[c3 >>> 24] ^
                        rk[kOff + 0];

                t10 = t0[0x000000FF & c1] ^
                        t1[0x000000FF & (c2 >> 8)] ^
                        t2[0x000000FF & (c3 >> 16)] ^
                        t3[c0 >>> 24] ^
                        rk[kOff + 1];

                t20 = t0[0x000000FF & c2] ^
                        t1[0x000000FF & (c3 >> 8)] ^
                        t2[0x000000FF & (c0 >> 16)] ^
                        t3[c1 >>> 24] ^
                        rk[kOff + 2];

                t30 = t0[0x000000FF & c3] ^
                        t1[0x000000FF & (c0 >> 8)] ^
                        t2[0x000000FF & (c1 >> 16)] ^
                        t3[c2 >>> 24] ^
                        rk[kOff + 3];

                // kOff is now 40, the last round key.
                kOff += 4;

                // The final round uses only the S-box, with no column mixing. The top byte needs
                // no mask, because shifting left by 24 drops the sign-extended bits.
                c0 = (0x000000FF & ((int) box[0x000000FF & t00])) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t10 >> 8)])) << 8) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t20 >> 16)])) << 16) ^
                        (((int) box[t30 >>> 24]) << 24) ^
                        rk[kOff + 0];

                c1 = (0x000000FF & ((int) box[0x000000FF & t10])) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t20 >> 8)])) << 8) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t30 >> 16)])) << 16) ^
                        (((int) box[t00 >>> 24]) << 24) ^
                        rk[kOff + 1];

                c2 = (0x000000FF & ((int) box[0x000000FF & t20])) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t30 >> 8)])) << 8) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t00 >> 16)])) << 16) ^
                        (((int) box[t10 >>> 24]) << 24) ^
                        rk[kOff + 2];

                c3 = (0x000000FF & ((int) box[0x000000FF & t30])) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t00 >> 8)])) << 8) ^
                        ((0x000000FF & ((int) box[0x000000FF & (t10 >> 16)])) << 16) ^
                        (((int) box[t20 >>> 24]) << 24) ^
                        rk[kOff + 3];

                // This output becomes both the keystream for the next eight chars and the input to
                // the next encryption.
                k0 = c0;
                k1 = c1;
                k2 = c2;
                k3 = c3;
            }

            // Each keystream word covers two chars: first its high 16 bits, then its low 16 bits,
            // which the char cast keeps. Example: i = 9 gives case 1, the low half of k0 from the
            // second block.
            switch (i % 8) {
                case 0:
                    cc[i] = (char) (cc[i] ^ (k0 >> 16));
                    break;
                case 1:
                    cc[i] = (char) (cc[i] ^ k0);
                    break;
                case 2:
                    cc[i] = (char) (cc[i] ^ (k1 >> 16));
                    break;
                case 3:
                    cc[i] = (char) (cc[i] ^ k1);
                    break;
                case 4:
                    cc[i] = (char) (cc[i] ^ (k2 >> 16));
                    break;
                case 5:
                    cc[i] = (char) (cc[i] ^ k2);
                    break;
                case 6:
                    cc[i] = (char) (cc[i] ^ (k3 >> 16));
                    break;
                case 7:
                    cc[i] = (char) (cc[i] ^ k3);
                    break;
            }
        }
        return new String(cc);
    }

    /**
     * At the call site T is inferred as RuntimeException, so checked throwables leave without
     * being declared or wrapped. The cast is unchecked and erased, so the original object is
     * thrown unchanged.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
