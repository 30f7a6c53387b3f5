/*
 * Tests HybridSearchApi's audio fingerprinting and its local search. Raw and WAV audio built from
 * seeded random bytes are fingerprinted, and the hashes are written into text database files. The
 * tests check that a sample is found only in the database holding its track and that a closed
 * session prepares nothing. They also check the MD5 test on a database file. Fingerprinting needs
 * the call order open, prepare, make, close.
 */
package com.galvadex.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HybridSearchApiTest {
	/**
	 * Bytes per window; the 2048 samples per window in the search test mean 2 bytes per sample.
	 */
	private static final int WIN = 4096;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, byte[] data) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * Open and close return 0 on success; make returns the fingerprint of the prepared file.
	 */
	private static byte[] fingerprint(File audio) {
		assertEquals(0, HybridSearchApi.fingerprintOpen(8000));
		HybridSearchApi.fingerprintPrepare(audio.getPath().getBytes());
		byte[] fp = HybridSearchApi.fingerprintMake();
		assertEquals(0, HybridSearchApi.fingerprintClose());
		return fp;
	}

	// a database line: trackId tvStationId, then the window hashes of the track's fingerprint in hex
	private static String line(int trackId, int tvStationId, byte[] fp) {
		StringBuilder s = new StringBuilder(trackId + " " + tvStationId);
		// Skips the fingerprint's first 4 bytes and writes each following group of 4 bytes as one
		// hex hash, so an 84-byte fingerprint gives 20 hashes.
		for (int i = 4; i < fp.length; i += 4) s.append(' ').append(HexFormat.of().formatHex(fp, i, i + 4));
		return s.append('\n').toString();
	}

	@Test
	public void sampleIsFoundOnlyInTheDatabaseHoldingItsTrack() throws Exception {
		// The track holds 20 whole windows plus 60 extra bytes, which form no window, as the
		// length check below confirms.
		byte[] track = new byte[20 * WIN + 60], other = new byte[8 * WIN];
		new Random(1).nextBytes(track);
		new Random(2).nextBytes(other);
		// the sample: windows 5 to 7 of the track, in a WAV
		ByteBuffer wav = ByteBuffer.allocate(44 + 3 * WIN).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header: the RIFF size is 36 plus the data size, the fmt chunk length is 16
		// with zeroed fields, then a data chunk holding the track's bytes from offset 5 * WIN.
		wav.put("RIFF".getBytes()).putInt(36 + 3 * WIN).put("WAVEfmt ".getBytes()).putInt(16).put(new byte[16])
				.put("data".getBytes()).putInt(3 * WIN).put(track, 5 * WIN, 3 * WIN);
		byte[] sample = fingerprint(file("sample.wav", wav.array()));
		byte[] trackFp = fingerprint(file("track.raw", track));
		assertEquals(4 + 20 * 4, trackFp.length);
		String otherLine = line(9, 1, fingerprint(file("other.raw", other)));
		// The other track's line comes first, so a match has to come from the second line.
		file("db", (otherLine + line(7, 3, trackFp)).getBytes());
		file("other", otherLine.getBytes());
		String dir = tmp.getRoot().getPath();

		// 5 windows of 2048 samples at 8000 Hz: 1280 ms; the sample's 3 windows: 768 ms
		assertArrayEquals(new int[] {7, 3, 5, 1280, 768}, HybridSearchApi.fingerprintLocalSearch(sample, dir, "db"));
		// A database without a matching line gives null.
		assertNull(HybridSearchApi.fingerprintLocalSearch(sample, dir, "other"));
		// a closed stream prepares nothing
		assertEquals(-1, HybridSearchApi.fingerprintPrepare(new File(dir, "track.raw").getPath().getBytes()));
		assertNull(HybridSearchApi.fingerprintMake());
	}

	@Test
	public void checkHashAcceptsOnlyTheFilesMd5() throws Exception {
		byte[] data = new byte[120]; // 120 % 64 = 56: MD5's padding takes a second block
		new Random(3).nextBytes(data);
		String path = file("fpdb", data).getPath();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		String right = HexFormat.of().formatHex(md5.digest(data));
		String wrong = HexFormat.of().formatHex(md5.digest(Arrays.copyOf(data, 119)));

		// The expected hash is compared without regard to case; the result is {1} for a match and
		// {0} otherwise, here against the MD5 of the first 119 bytes.
		assertArrayEquals(new int[] {1}, HybridSearchApi.fingerprintLocalFileCheckHash(path, right.toUpperCase()));
		assertArrayEquals(new int[] {0}, HybridSearchApi.fingerprintLocalFileCheckHash(path, wrong));
	}
}
