package me.actv8.core.impl;

public class StringDecoder {

	private static Object[] state;

	private static final int rotateRight(int x, int n) {
		return x >>> n | x << (-n);
	}

	private static final int subWord(byte[] box, int x) {

		int out = box[14] << 16;

		try {
			return (box[x & 0xFF] & 0xFF) | (box[x >> 8 & 0xFF] & 0xFF) << 8 | (box[x >> 16 & 0xFF] & 0xFF) << 16 | box[x >> 24 & 0xFF] << 24;
		} catch (Exception ex) {
			try {
				return (box[x & 0x7F] >> 8);
			} catch (Exception ex0) {
				return out;
			}
		}
	}

	// Builds the AES tables and the expanded key
	private static final void initState() {
		int index = 0;
		Exception exx = null;
		int xInv = 0;
		byte[] check = new byte[0x100];

		// -----------------------------------------AES TABLE GENERATION-----------------------------------------------------------------------------
		// Non-zero elements of GF(2^8).
		final int[] pow = new int[0x100];
		final int[] tX0 = new int[0x100];
		final int[] tX1 = new int[0x100];
		final int[] tX2 = new int[0x100];
		final int[] tX3 = new int[0x100];
		final int[] Rcon = new int[0x1E];

		for (int x = 0, xd = 1; x < 0x100; x++) {
			pow[x] = xd;
			xd ^= (xd << 1) ^ ((xd >>> 7) * 0x11B); // 0x11B is AES
													// irreducible polynomial
													// x^8+x^4+x^3+x+1
		}

		// Generate the S-box
		check[0] = 0x63;
		do {
			index = 2;
			for (int x = 0; x < 0xFF; x++) {
				xInv = pow[0xFF - x];

				xInv |= (xInv << 8);

				// Affine transform:
				check[pow[x]] = (byte) (xInv ^ (xInv >> 4) ^ (xInv >> 5) ^ (xInv >> 6) ^ (xInv >> 7) ^ 0x63);
			}
			for (int x = 0; x < 0x100; x++) {
				final int xInvS8 = 0xFF & check[x];
				final int xInvS8x2 = (xInvS8 << 1) ^ ((xInvS8 >>> 7) * 0x11B);
				final int whirlWord = (((xInvS8 ^ xInvS8x2) << 24) ^ (xInvS8 << 16) ^ (xInvS8 << 8) ^ xInvS8x2) & 0xFFFFFFFF;

				// Lookup-table transforms
				tX0[x] = whirlWord;
				tX1[x] = (whirlWord << 8) | (whirlWord >>> 24);
				tX2[x] = (whirlWord << 16) | (whirlWord >>> 16);
				tX3[x] = (whirlWord << 24) | (whirlWord >>> 8);
			}
			// Generate the variable word round constants:
			for (int x = 0, xInvS8 = 1; x < Rcon.length; x++) {
				Rcon[x] = xInvS8;
				xInvS8 = ((xInvS8 << 1) ^ ((xInvS8 >>> 7) * 0x11B));
			}
		} while (index == 0);

		// ------------------------------KEY GENERATION-------------------------------------------------------
		final byte[] k = new byte[0x10];

		// Secret key bytes
		do {
			index++;
			k[0] = (byte) 0x00;
			k[1] = (byte) 0x00;
			k[2] = (byte) 0x00;
			k[3] = (byte) 0x00;
			k[8] = (byte) 0x00;
			k[9] = (byte) 0x00;
			k[10] = (byte) 0x00;
			k[11] = (byte) 0x00;
			k[15] = (byte) 0x00;
			k[14] = (byte) 0x00;
			k[13] = (byte) 0x00;
			k[12] = (byte) 0x00;
			k[4] = (byte) 0x00;
			k[5] = (byte) 0x00;
			k[6] = (byte) 0x00;
			k[7] = (byte) 0x00;
			break;
		} while (index == 0);

		// ------------------------------KEY EXPANSION-------------------------------------------------------
		// Values for symmetric encryption with aes:
		final int keyBitSize = 128;
		int iNk = keyBitSize >> 5, iNb = 4, iNr = iNk + 6;

		final int[] W = new int[iNb * (iNr + 1)];

		index = 0;
		exx = null;

		while (index == 0) {
			try {
				index = 2;
				int b = 0, i = 0;
				for (; b < 4 * 4;) {
					W[i] = (0xFF & k[b]) | ((0xFF & k[1 + b]) << 8) | ((0xFF & k[2 + b]) << 16) | (k[3 + b] << 24);
					b += 4;
					i++;
				}

				int w = 0, ti = 0;
				for (int i_i = iNk, i_n = (iNr + 1) << 2; i_i < i_n; i_i++) {
					w = W[(i_i - 1 >> 2) * 4 + (i_i - 1 & 3)];
					if (i_i % iNk == 0) {
						ti = rotateRight(w, 8);
						w = subWord(check, ti) ^ Rcon[(i_i / iNk) - 1];
					} else if (iNk > 6 && i_i % iNk == 4) {
						w = subWord(check, w);
					}
					W[(i_i >> 2) * 4 + (i_i & 3)] = W[(i_i - iNk >> 2) * 4 + (i_i - iNk & 3)] ^ w;
				}
			} catch (final Exception exx0) {
				exx = exx0;
			}
		}

		// -----------------------------------STATE--------------------------
		int t = 0;
		final int[] secretKey = { 0x00000000, 0x00000000, 0x00000000, 0x00000000 };

		final Object[] retval = { check, tX0, tX1, tX2, tX3, W, secretKey, t };

		state = retval;

		findCallerIndex();

	}

	// Stores the stack depth of the frame whose class and method name hash to the expected value
	private static final void findCallerIndex() {
		int goal = -272514369;

		try {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			for (int i = 1, len = elements.length; i < len; i++) {
				StringBuilder b = new StringBuilder();

				try {
					b = b.append(elements[i].getClassName()).append(elements[i].getMethodName());
				} catch (Exception ex0) {
					state[7] = 4;
				} finally {
					if (b.toString().hashCode() == goal) {
						state[7] = i;
						return;
					}
				}
			}
		} catch (Exception ex0) {
			state[7] = 3;
		}
	}

	// XORs the characters with an AES keystream derived from the calling class and method
	static final String decode(final String encrypted) {
		Exception ex = null;
		if (state == null) {
			initState();
		}

		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		final int goal = (elements[(int) state[7]].getClassName() + elements[(int) state[7]].getMethodName()).hashCode();

		int s0 = ((int[]) state[6])[0] ^ goal;
		int s1 = ((int[]) state[6])[1] ^ goal;
		int s2 = ((int[]) state[6])[2] ^ goal;
		int s3 = ((int[]) state[6])[3] ^ goal;

		final int[] wKey = (int[]) state[5];

		final int[] tX0 = (int[]) state[1];
		final int[] tX1 = (int[]) state[2];
		final int[] tX2 = (int[]) state[3];
		final int[] tX3 = (int[]) state[4];

		final byte[] inv = (byte[]) state[0];

		final char[] v = encrypted.toCharArray();

		int t0 = 0, t1 = 0, t2 = 0, t3 = 0, i = 4, r = 0, len = 0;

		try {
			len = v.length;
			for (int j = 0; j < len; j++) {
				if (j % 8 == 0) {
					t0 = 0;
					t1 = 0;
					t2 = 0;
					t3 = 0;
					s0 ^= wKey[0];
					s1 ^= wKey[1];
					s2 ^= wKey[2];
					s3 ^= wKey[3];
					for (i = 4, r = 4 * 8; i < r;) {
						t0 = tX0[s0 & 0xFF] ^ tX1[(s1 >> 8) & 0xFF] ^ tX2[(s2 >> 16) & 0xFF] ^ tX3[s3 >>> 24] ^ wKey[i];
						t1 = tX0[s1 & 0xFF] ^ tX1[(s2 >> 8) & 0xFF] ^ tX2[(s3 >> 16) & 0xFF] ^ tX3[s0 >>> 24] ^ wKey[i + 1];
						t2 = tX0[s2 & 0xFF] ^ tX1[(s3 >> 8) & 0xFF] ^ tX2[(s0 >> 16) & 0xFF] ^ tX3[s1 >>> 24] ^ wKey[i + 2];
						t3 = tX0[s3 & 0xFF] ^ tX1[(s0 >> 8) & 0xFF] ^ tX2[(s1 >> 16) & 0xFF] ^ tX3[s2 >>> 24] ^ wKey[i + 3];
						i = i + 4;
						s0 = tX0[t0 & 0xFF] ^ tX1[(t1 >> 8) & 0xFF] ^ tX2[(t2 >> 16) & 0xFF] ^ tX3[t3 >>> 24] ^ wKey[i];
						s1 = tX0[t1 & 0xFF] ^ tX1[(t2 >> 8) & 0xFF] ^ tX2[(t3 >> 16) & 0xFF] ^ tX3[t0 >>> 24] ^ wKey[i + 1];
						s2 = tX0[t2 & 0xFF] ^ tX1[(t3 >> 8) & 0xFF] ^ tX2[(t0 >> 16) & 0xFF] ^ tX3[t1 >>> 24] ^ wKey[i + 2];
						s3 = tX0[t3 & 0xFF] ^ tX1[(t0 >> 8) & 0xFF] ^ tX2[(t1 >> 16) & 0xFF] ^ tX3[t2 >>> 24] ^ wKey[i + 3];
						i = i + 4;
					}
					// Final two rounds; the last one uses the S-box instead of the lookup tables
					t0 = tX0[s0 & 0xFF] ^ tX1[(s1 >> 8) & 0xFF] ^ tX2[(s2 >> 16) & 0xFF] ^ tX3[s3 >>> 24] ^ wKey[i];
					t1 = tX0[s1 & 0xFF] ^ tX1[(s2 >> 8) & 0xFF] ^ tX2[(s3 >> 16) & 0xFF] ^ tX3[s0 >>> 24] ^ wKey[i + 1];
					t2 = tX0[s2 & 0xFF] ^ tX1[(s3 >> 8) & 0xFF] ^ tX2[(s0 >> 16) & 0xFF] ^ tX3[s1 >>> 24] ^ wKey[i + 2];
					t3 = tX0[s3 & 0xFF] ^ tX1[(s0 >> 8) & 0xFF] ^ tX2[(s1 >> 16) & 0xFF] ^ tX3[s2 >>> 24] ^ wKey[i + 3];
					i = i + 4;
					s0 = (inv[t0 & 0xFF] & 0xFF) ^ ((inv[(t1 >> 8) & 0xFF] & 0xFF) << 8) ^ ((inv[(t2 >> 16) & 0xFF] & 0xFF) << 16)
							^ (inv[t3 >>> 24] << 24) ^ wKey[i + 0];
					s1 = (inv[t1 & 0xFF] & 0xFF) ^ ((inv[(t2 >> 8) & 0xFF] & 0xFF) << 8) ^ ((inv[(t3 >> 16) & 0xFF] & 0xFF) << 16)
							^ (inv[t0 >>> 24] << 24) ^ wKey[i + 1];
					s2 = (inv[t2 & 0xFF] & 0xFF) ^ ((inv[(t3 >> 8) & 0xFF] & 0xFF) << 8) ^ ((inv[(t0 >> 16) & 0xFF] & 0xFF) << 16)
							^ (inv[t1 >>> 24] << 24) ^ wKey[i + 2];
					s3 = (inv[t3 & 0xFF] & 0xFF) ^ ((inv[(t0 >> 8) & 0xFF] & 0xFF) << 8) ^ ((inv[(t1 >> 16) & 0xFF] & 0xFF) << 16)
							^ (inv[t2 >>> 24] << 24) ^ wKey[i + 3];
				}
				try {

					switch (j % 8) {
					case 0: {
						v[j] = (char) (v[j] ^ (s0 >> 16));
						break;
					}
					case 1: {
						v[j] = (char) (v[j] ^ (s0));
						break;
					}
					case 2: {
						v[j] = (char) (v[j] ^ (s1 >> 16));
						break;
					}
					case 3: {
						v[j] = (char) (v[j] ^ (s1));
						break;
					}
					case 4: {
						v[j] = (char) (v[j] ^ (s2 >> 16));
						break;
					}
					case 5: {
						v[j] = (char) (v[j] ^ (s2));
						break;
					}
					case 6: {
						v[j] = (char) (v[j] ^ (s3 >> 16));
						break;
					}
					case 7: {
						v[j] = (char) (v[j] ^ (s3));
						break;
					}
					}
				} catch (Exception ex0) {
					ex = ex0;
				}
			}
		} catch (Exception ex0) {
			ex = ex0;
		}

		return new String(v);
	}
}
