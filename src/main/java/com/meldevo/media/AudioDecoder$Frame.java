/*
 * One queued encoded frame: a private copy of the bytes, the valid length, and a presentation time
 * (decode always sets 0).
 */
package com.meldevo.media;

final class AudioDecoder$Frame
{
	byte[] data;
	int dataSize;
	long ptime;
}
