/*
 * Lets a trigger pass events and status updates to one registered listener, and wraps each event
 * with its source, payload and creation time. It also holds a static routine that XORs each char
 * of a string with a keystream. The keystream comes from round tables that are built once, on
 * first use. Its starting block is seeded from the hash of the class and method name at a fixed
 * depth of the calling stack, so one input gives different output for different callers. Because
 * the step is a plain XOR, passing a result through again from the same call site restores the
 * input.
 */
package module.Trigger.abstractClasses;

import android.util.Log;

import module.Trigger.TriggerInterface;

public abstract class AbstractTrigger implements TriggerInterface {

    /**
     * Only one listener is held; a later setOnTriggerEventListener call replaces the earlier one,
     * and passing null stops delivery.
     */
    private OnCodeTriggerEventListener triggerEventListener;

    @Override
    public void setOnTriggerEventListener(OnCodeTriggerEventListener eventListener){
        this.triggerEventListener=eventListener;
    }

    /**
     * With no listener, the event is dropped. Listener exceptions are caught and logged, so a
     * failing handler does not reach the trigger that fired.
     */
    protected void dispatchTriggerEvent(CodeTriggerEvent event){
        if(triggerEventListener!=null) {
            try {
                triggerEventListener.onTriggerEvent(event);
            } catch (Exception e) {
                Log.e("", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Unlike dispatchTriggerEvent, exceptions from onTriggerStatus are not caught, so they reach
     * the caller.
     */
    protected void distpathStatus(TriggerStatus status){
        if(triggerEventListener!=null)
            triggerEventListener.onTriggerStatus(status);
    }


    /**
     * This is a non-static inner class, so an instance can only be created through an
     * AbstractTrigger instance.
     */
    public class CodeTriggerEvent{
        private AbstractTrigger source;
        private TriggerData data;
        private boolean add=true;
        private long triggerTime;

        public boolean isAdd() {
            return add;
        }

        public void setAdd(boolean add) {
            this.add = add;
        }

        /**
         * Both source and data must be non-null, or a NullPointerException is thrown before any
         * field is set. The timestamp is taken here, in epoch milliseconds.
         */
        public CodeTriggerEvent(AbstractTrigger abstractTrigger, TriggerData data,boolean add) throws NullPointerException{
            if (abstractTrigger != null) {
                if (data != null) {
                    this.source = abstractTrigger;
                    this.data = data;
                    this.triggerTime = System.currentTimeMillis();
                } else {
                    throw new NullPointerException("" + String.class.getName() + "");
                }
            } else {
                throw new NullPointerException("" + AbstractTrigger.class.getName() + "");
            }
        }

        public AbstractTrigger getSource() {
            return source;
        }

        public TriggerData getValue() {
            return data;
        }

        public long getTime() {
            return triggerTime;
        }

    }

    /**
     * A mutable holder with public fields and no checks, so any String field may be null.
     */
    public static class TriggerData {
        public String ErrorMap;
        public String id;
        public String func;
        public int expectedLength;
        public boolean isValid;
        public String trigger;

    }
    /**
     * Java takes a shift count mod 32, so for distance 8 the left shift by -8 shifts by 24.
     */
    private static final int rotateRight(int value, int distance) {
        return (value >>> distance) | (value << (-distance));
    }

    /**
     * Each of the four bytes is replaced through sbox in place. The top byte needs no mask,
     * because the shift by 24 drops its sign extension.
     */
    private static final int subWord(byte[] sbox, int word) {
        return (sbox[word & 255] & 255) | ((sbox[(word >> 8) & 255] & 255) << 8) | ((sbox[(word >> 16) & 255] & 255) << 16) | (sbox[(word >> 24) & 255] << 24);
    }
    private static final int CRYPT_ROUNDS = 10, BYTE_SIZE = 256;
    private static final int CRYPT_ROUND_KEYS = 4 * (CRYPT_ROUNDS + 1);
    private static final int KEY_SIZE = 16;
    /**
     * Holds sbox and the four T tables (0-4), the expanded round keys (5), four seed words (6),
     * and, in the last slot, the stack depth that decipher reads.
     */
    private static Object[] tables;

    private static final void initTables() {
        int next = 1;
        int[] xtime = new int[BYTE_SIZE];
        byte[] sbox = new byte[BYTE_SIZE];
        int[][] tbox = new int[4][BYTE_SIZE];
        int[] rcon = new int[CRYPT_ROUNDS * 3];
        // cipher key bytes
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // powers of the generator 3 in GF(2^8)
        for (int i = 0; i < BYTE_SIZE; i++) {
            // xtime[i] holds 3^i in GF(2^8): XORing next with 2*next multiplies by 3, and 283
            // clears bit 8 when it is set.
            xtime[i] = next;
            next ^= (next << 1) ^ ((next >>> 7) * 283);
        }

        // S-box: multiplicative inverse followed by the affine transform
        sbox[0] = 99;
        for (int i = 0; i < BYTE_SIZE - 1; i++) {
            // The inverse of 3^i is 3^(255-i). Copying it into bits 8-15 makes each right shift
            // act as an 8-bit rotate. For i=0, 0x0101 ^ 0x1E ^ 0x63 truncates to 0x7C for sbox[1].
            next = xtime[255 - i];
            next = next | next << 8;
            sbox[xtime[i]] = (byte) (next ^ (next >> 4 ^ next >> 5 ^ next >> 6 ^ next >> 7) ^ 0x63);
        }

        for (int i = 0; i < BYTE_SIZE; i++) {
            int s = sbox[i] & 0xFF;
            // s2 is s times 2 in GF(2^8), with the same reduction as above.
            int s2 = (s << 1) ^ ((s >>> 7) * 283);
            // Packs 3s, s, s, 2s from the high byte to the low byte. Each later table rotates the
            // previous one left by 8, since >>> -8 shifts by 24.
            tbox[0][i] = ((s ^ s2) << 24) ^ (s << 16) ^ (s << 8) ^ s2;

            for (int j = 1; j < 4; j++)
                tbox[j][i] = (tbox[j - 1][i] << 8) | (tbox[j - 1][i] >>> -8);
        }

        next = 1;
        for (int i = 0; i < 3 * CRYPT_ROUNDS; i++) {
            rcon[i] = next;
            // Doubling in GF(2^8) gives 1, 2, 4 ... 0x80, then 0x1B. Key expansion reads only
            // entries 0-9.
            next = (next << 1) ^ ((next >>> 7) * 283);
        }
        int[] initKey = new int[CRYPT_ROUND_KEYS];
        // Packs the 16 key bytes into the first four words, little-endian, four bytes per word.
        for (int word = 0, offset = 0; offset < KEY_SIZE; )
            initKey[word++] = (key[offset++] & 255) | ((key[offset++] & 255) << 8) | ((key[offset++] & 255) << 16) | (key[offset++] << 24);


        for (int i = 4; i < (CRYPT_ROUND_KEYS); ++i) {
            // For i >= 1 the index expression reduces to i-1, the previous word.
            int temp = initKey[(i - 1) >> 2 << 2 | ((i - 1) % 4)];
            if (i % 4 == 0) {
                // Every fourth word is rotated, substituted and XORed with a round constant. For
                // i=8 the rcon index is 1.
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[ i / 4 - 1];
            } else if (4 > 6 && i % 4 == 4) {
                temp = subWord(sbox, temp);
            }
            // Word i is word i-4 XOR temp, which fills all 44 words: the initial key plus four per
            // round.
            initKey[i >> 2 << 2 | (i % 4)] = initKey[(i - 4) >> 2 << 2 | ((i - 4) % 4)] ^ temp;
        }
        tables = new Object[]{sbox, tbox[0], tbox[1], tbox[2], tbox[3], initKey, new int[]{1988055876, -1568816861, -1892680228, -1163783736}, null};
        // This must run after tables is assigned, because it writes into the last slot.
        recordCallerIndex();
    }
    /**
     * Stores the depth of the first stack frame whose class name plus method name hashes to the
     * fixed value. If getStackTrace throws, 3 is stored.
     */
    private static final void recordCallerIndex() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int index = -1364684950, i = 1, maxTrack = stackTrace.length; i < maxTrack; i++) {
                if (index == (stackTrace[i].getClassName() + stackTrace[i].getMethodName()).hashCode()) {
                    tables[tables.length - 1] = i;
                    return;
                }
            }
        } catch (Exception e) {
            tables[tables.length - 1] = 3;
        }
    }
    /**
     * The result has the same length as str. An empty string gives an empty result, and a null str
     * fails at toCharArray. The tables are built on the first call.
     */
    static final String decipher(String str) {
        if (tables == null)
            initTables();
        char[] digest;
        // The seed comes from the frame at the recorded depth, so the output depends on which
        // method calls decipher.
        int indice = ((java.lang.Thread.currentThread().getStackTrace()[((Integer) tables[tables.length - 1]).intValue()].getClassName() + java.lang.Thread.currentThread().getStackTrace()[((Integer) tables[tables.length - 1]).intValue()].getMethodName()).hashCode());
        // The seed is XORed into each of the four fixed words to form the first block.
        int block0 = indice ^ ((int[]) tables[6])[0], block1 = indice ^ ((int[]) tables[6])[1], block2 = indice ^ ((int[]) tables[6])[2], block3 = indice ^ ((int[]) tables[6])[3];
        int[] exp = (int[]) tables[5];
        int[] Te0 = (int[]) tables[1];
        int[] Te1 = (int[]) tables[2];
        int[] Te2 = (int[]) tables[3];
        int[] Te3 = (int[]) tables[4];
        byte[] Td4 = (byte[]) tables[0];
        digest = (str).toCharArray();
        int blockSize = digest.length;
        for (int i = 0; i < blockSize; i++) {
            // At i = 0, 8, 16 ... the current block is run through the rounds again and replaced,
            // so each block feeds the next. A 10-char string uses two blocks.
            if (i % 8 == 0) {
                int t0 = block0 ^ exp[0], t1 = block1 ^ exp[1], t2 = block2 ^ exp[2], t3 = block3 ^ exp[3];
                int round;
                // two full rounds per pass
                for (round = 4; round < CRYPT_ROUND_KEYS - 8; round += 8) {
                    int u0 = Te0[(t0) & 255] ^ Te1[(t1 >> 8) & 255] ^ Te2[(t2 >> 16) & 255] ^ Te3[t3 >>> 24] ^ exp[round];
                    int u1 = Te0[(t1) & 255] ^ Te1[(t2 >> 8) & 255] ^ Te2[(t3 >> 16) & 255] ^ Te3[t0 >>> 24] ^ exp[round + 1];
                    int u2 = Te0[(t2) & 255] ^ Te1[(t3 >> 8) & 255] ^ Te2[(t0 >> 16) & 255] ^ Te3[t1 >>> 24] ^ exp[round + 2];
                    int u3 = Te0[(t3) & 255] ^ Te1[(t0 >> 8) & 255] ^ Te2[(t1 >> 16) & 255] ^ Te3[t2 >>> 24] ^ exp[round + 3];
                    t0 = Te0[(u0) & 255] ^ Te1[(u1 >> 8) & 255] ^ Te2[(u2 >> 16) & 255] ^ Te3[u3 >>> 24] ^ exp[round + 4];
                    t1 = Te0[(u1) & 255] ^ Te1[(u2 >> 8) & 255] ^ Te2[(u3 >> 16) & 255] ^ Te3[u0 >>> 24] ^ exp[round + 5];
                    t2 = Te0[(u2) & 255] ^ Te1[(u3 >> 8) & 255] ^ Te2[(u0 >> 16) & 255] ^ Te3[u1 >>> 24] ^ exp[round + 6];
                    t3 = Te0[(u3) & 255] ^ Te1[(u0 >> 8) & 255] ^ Te2[(u1 >> 16) & 255] ^ Te3[u2 >>> 24] ^ exp[round + 7];
                }
                // last full round before the final S-box round
                int u0 = Te0[(t0) & 255] ^ Te1[(t1 >> 8) & 255] ^ Te2[(t2 >> 16) & 255] ^ Te3[t3 >>> 24] ^ exp[round];
                int u1 = Te0[(t1) & 255] ^ Te1[(t2 >> 8) & 255] ^ Te2[(t3 >> 16) & 255] ^ Te3[t0 >>> 24] ^ exp[round + 1];
                int u2 = Te0[(t2) & 255] ^ Te1[(t3 >> 8) & 255] ^ Te2[(t0 >> 16) & 255] ^ Te3[t1 >>> 24] ^ exp[round + 2];
                int u3 = Te0[(t3) & 255] ^ Te1[(t0 >> 8) & 255] ^ Te2[(t1 >> 16) & 255] ^ Te3[t2 >>> 24] ^ exp[round + 3];
                t0 = u0;
                t1 = u1;
                t2 = u2;
                t3 = u3;

                // The last round uses only the S-box bytes, without the column mixing in the T
                // tables, followed by round-key words 40-43.
                block0 = ((Td4[(t0) & 255] & 255) ^
                        ((Td4[(t1 >> 8) & 255] & 255) << 8) ^ ((Td4[(t2 >> 16) & 255] & 255) << 16) ^
                        ((Td4[(t3 >>> 24)] & 255) << 24) ^ exp[CRYPT_ROUND_KEYS - 4 + 0]);
                block1 = ((Td4[(t1) & 255] & 255) ^
                        ((Td4[(t2 >> 8) & 255] & 255) << 8) ^ ((Td4[(t3 >> 16) & 255] & 255) << 16) ^
                        ((Td4[(t0 >>> 24)] & 255) << 24) ^ exp[CRYPT_ROUND_KEYS - 4 + 1]);
                block2 = ((Td4[(t2) & 255] & 255) ^
                        ((Td4[(t3 >> 8) & 255] & 255) << 8) ^ ((Td4[(t0 >> 16) & 255] & 255) << 16) ^
                        ((Td4[(t1 >>> 24)] & 255) << 24) ^ exp[CRYPT_ROUND_KEYS - 4 + 2]);
                block3 = ((Td4[(t3) & 255] & 255) ^
                        ((Td4[(t0 >> 8) & 255] & 255) << 8) ^ ((Td4[(t1 >> 16) & 255] & 255) << 16) ^
                        ((Td4[(t2 >>> 24)] & 255) << 24) ^ exp[CRYPT_ROUND_KEYS - 4 + 3]);
            }
            // Each block supplies 8 chars: char 2k uses the high 16 bits of word k, and char 2k+1
            // uses the low 16 bits. For example, i=3 uses the low half of block1, and the (char)
            // cast drops the rest.
            switch (i % 8) {
                case 0:
                    digest[i] = (char) (digest[i] ^ (block0 >> 16));
                    break;
                case 1:
                    digest[i] = (char) (digest[i] ^ (block0));
                    break;
                case 2:
                    digest[i] = (char) (digest[i] ^ (block1 >> 16));
                    break;
                case 3:
                    digest[i] = (char) (digest[i] ^ (block1));
                    break;
                case 4:
                    digest[i] = (char) (digest[i] ^ (block2 >> 16));
                    break;
                case 5:
                    digest[i] = (char) (digest[i] ^ (block2));
                    break;
                case 6:
                    digest[i] = (char) (digest[i] ^ (block3 >> 16));
                    break;
                case 7:
                    digest[i] = (char) (digest[i] ^ (block3));
                    break;
            }
        }
        return new String(digest);
    }

}
