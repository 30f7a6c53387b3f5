package com.galvadex.audiohybridsearch.model;

/**
 * The answer of a local search, HybridSearchApi.fingerprintLocalSearch, as
 * AudioHybridSearchEventListener.onSearchCompleted hands it on.
 */
public class SearchResult {
	public final int trackId;
	public final int tvStationId;
	/** Index of the track's fingerprint window where the match starts. */
	public final int offset;
	/** The match's start in the track, in ms. */
	public final int fullOffset;
	/** Length of the matched audio, in ms. */
	public final int correction;

	/**
	 * @param result fingerprintLocalSearch's answer: trackId, tvStationId, offset, fullOffset, correction
	 */
	public SearchResult(int[] result) {
		trackId = result[0];
		tvStationId = result[1];
		offset = result[2];
		fullOffset = result[3];
		correction = result[4];
	}
}
