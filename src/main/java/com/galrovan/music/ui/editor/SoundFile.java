/*
 * Parses an MP3 or WAV file fully into memory, recording each frame's byte range in the file and a
 * gain value, and later copies chosen frame ranges straight from the file into a new one. create()
 * picks the reader by extension. readMp3 and readWav fill the shared frame tables through addFrame
 * and report progress through report; every getter and write method relies on those tables being
 * filled first. write() turns frame ranges into byte ranges through mFrameOffsets and, for WAV
 * only, prepends a new 44-byte header; a non-zero mBlockAlign marks a WAV file throughout.
 */
package com.galrovan.music.ui.editor;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * An MP3 or WAV file read frame by frame for the editor: a gain per frame for the waveform and the
 * bytes of each frame, so that ranges of frames can be written out as a new file of the same type.
 * An MP3 frame is one MPEG audio Layer III frame; a WAV frame is 25 ms of PCM samples (as long
 * as an MP3 frame, about).
 */
public class SoundFile {

    /**
     * Told the fraction of the file read so far. Returning false stops reading; the file then
     * holds the frames read until then.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    // Layer III bitrates in kbps by bitrate index: MPEG-1, then MPEG-2 and 2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * MPEG-2 and 2.5 share one table. Index 0 (free format) and index 15 are rejected before
     * lookup, so the tables stop at index 14.
     */
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};
    private static final Charset US_ASCII = Charset.forName("US-ASCII");

    private File mFile;
    private String mFiletype;
    private int mSampleRate;
    private int mChannels;
    private int mSamplesPerFrame;
    private int mAvgBitrateKbps;
    private int mNumFrames;
    private int[] mFrameGains = new int[256];
    // Start of each frame in the file; the entry after the last frame is where that frame ends.
    private int[] mFrameOffsets = new int[256];
    // WAV only: the fmt fields the written files repeat.
    private int mBlockAlign;
    private int mBitsPerSample;

    /**
     * Reads the file by its extension (.mp3 or .wav). Returns null for any other extension, and
     * throws IOException for a file of those types that holds no audio it can read.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        String name = path.toLowerCase(Locale.US);
        SoundFile soundFile = new SoundFile();
        soundFile.mFile = new File(path);
        if (name.endsWith(".mp3")) {
            soundFile.readMp3(listener);
        } else if (name.endsWith(".wav")) {
            soundFile.readWav(listener);
        } else {
            return null;
        }
        return soundFile;
    }

    public String getFiletype() {
        return mFiletype;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getAvgBitrateKbps() {
        return mAvgBitrateKbps;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int[] getFrameGains() {
        // Returns a copy trimmed to the frames read, so callers cannot change the stored gains and
        // the array's length equals getNumFrames().
        return Arrays.copyOf(mFrameGains, mNumFrames);
    }

    /**
     * The byte offset in the file where a player can start at the given frame (the number of
     * frames gives the end of the audio). -1 for a frame out of range, and for WAV, whose bytes
     * cannot be played without the header.
     */
    public int getSeekableFrameOffset(int frame) {
        if (frame < 0 || frame > mNumFrames || mBlockAlign != 0) {
            return -1;
        }
        return mFrameOffsets[frame];
    }

    /** Writes frames [startFrame, startFrame + numFrames) as a file of this file's type. */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        write(outFile, startFrame, numFrames);
    }

    /** Writes two ranges of frames in a row: the editor's are before and after the selection. */
    public void writeFileWithoutMiddle(File outFile, int startFrame, int numFrames, int startFrame2, int numFrames2)
            throws IOException {
        write(outFile, startFrame, numFrames, startFrame2, numFrames2);
    }

    /** Writes two ranges of frames in a row: the editor's are to the selection's end, then from its start. */
    public void writeFileWithDuplicate(File outFile, int startFrame, int numFrames, int startFrame2, int numFrames2)
            throws IOException {
        write(outFile, startFrame, numFrames, startFrame2, numFrames2);
    }

    /** Pairs of (first frame, number of frames), each clamped to the file, copied in order. */
    private void write(File outFile, int... ranges) throws IOException {
        int dataBytes = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            // With 100 frames, the range (90, 20) is clamped to frames 90 to 100, and (90, -5)
            // becomes an empty range at 90. The pair is then overwritten with its start and end
            // byte offsets.
            int first = Math.max(0, Math.min(ranges[i], mNumFrames));
            int last = Math.max(first, Math.min(first + ranges[i + 1], mNumFrames));
            ranges[i] = mFrameOffsets[first];
            ranges[i + 1] = mFrameOffsets[last];
            // The total is needed before any copying because the WAV header states the data size
            // up front.
            dataBytes += ranges[i + 1] - ranges[i];
        }
        try (RandomAccessFile in = new RandomAccessFile(mFile, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
            if (mBlockAlign != 0) {
                out.write(wavHeader(dataBytes));
            }
            byte[] buffer = new byte[8192];
            for (int i = 0; i < ranges.length; i += 2) {
                in.seek(ranges[i]);
                // read() may return fewer bytes than asked, so the loop runs until the whole range
                // is copied; a file that ends too soon throws IOException rather than yielding a
                // partial range.
                for (int left = ranges[i + 1] - ranges[i]; left > 0; ) {
                    int n = in.read(buffer, 0, Math.min(left, buffer.length));
                    if (n < 0) throw new IOException("Unexpected end of " + mFile);
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            // A RIFF chunk of odd size is followed by a pad byte.
            if (mBlockAlign != 0 && (dataBytes & 1) != 0) {
                out.write(0);
            }
        }
    }

    private byte[] wavHeader(int dataBytes) {
        // Standard 44-byte PCM header. The RIFF size counts everything after its own 8 bytes (36
        // header bytes plus the data and its pad byte). The byte rate is sample rate times block
        // align, for example 44100 × 4 = 176400 for 16-bit stereo.
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put(ascii("RIFF")).putInt(36 + dataBytes + (dataBytes & 1)).put(ascii("WAVEfmt ")).putInt(16)
                .putShort((short) 1).putShort((short) mChannels).putInt(mSampleRate)
                .putInt(mSampleRate * mBlockAlign).putShort((short) mBlockAlign).putShort((short) mBitsPerSample)
                .put(ascii("data")).putInt(dataBytes);
        return h.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(US_ASCII);
    }

    private byte[] readAll() throws IOException {
        byte[] data = new byte[(int) mFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
            in.readFully(data);
        }
        return data;
    }

    private void addFrame(int offset, int end, int gain) {
        // Growing when two more entries would not fit leaves room for this frame's start and its
        // end entry; the gains array takes the offsets' new length.
        if (mNumFrames + 2 > mFrameOffsets.length) {
            mFrameOffsets = Arrays.copyOf(mFrameOffsets, mFrameOffsets.length * 2);
            mFrameGains = Arrays.copyOf(mFrameGains, mFrameOffsets.length);
        }
        mFrameOffsets[mNumFrames] = offset;
        // The next frame's start overwrites this end, so only the last frame's end survives as its
        // own entry, and bytes skipped between frames count toward the earlier frame.
        mFrameOffsets[mNumFrames + 1] = end;
        mFrameGains[mNumFrames++] = gain;
    }

    /** Reports every 64 frames; false when the listener asks to stop. */
    private boolean report(ProgressListener listener, double fraction) {
        // Called after addFrame, so the listener is told at frames 64, 128 and so on; between
        // those it returns true without calling it. With no listener, reading never stops early.
        return listener == null || (mNumFrames & 63) != 0 || listener.reportProgress(fraction);
    }

    /**
     * Walks the MPEG audio frames after any ID3v2 tag. Bytes that do not start a Layer III frame
     * header are skipped until the next one. A frame's gain is the largest global_gain of its
     * granules that hold coded data (0 for silence); a leading Xing/Info frame holds no audio
     * and is left out (its tag follows the side info, placed as if there were no CRC).
     */
    private void readMp3(ProgressListener listener) throws IOException {
        byte[] d = readAll();
        mFiletype = "MP3";
        int pos = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            // The ID3v2 size is four 7-bit bytes that follow the 10-byte tag header. For example,
            // bytes 00 00 02 01 give 257, so the audio starts at 267.
            pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        long bitrateSum = 0;
        while (pos + 4 <= d.length) {
            int h = (d[pos] & 0xff) << 24 | (d[pos + 1] & 0xff) << 16 | (d[pos + 2] & 0xff) << 8 | (d[pos + 3] & 0xff);
            int version = (h >> 19) & 3;
            int bitrateIndex = (h >> 12) & 15;
            int rateIndex = (h >> 10) & 3;
            // A 4-byte window is kept only if it has the 11 sync bits, a version that is not
            // reserved, the Layer III code, a bitrate index other than 0 or 15, and a sample-rate
            // index other than 3. If any check fails, the scan moves one byte on.
            if ((h >>> 21) != 0x7ff || version == 1 || ((h >> 17) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex];
            // Version 3 is MPEG-1, version 2 is MPEG-2 (half rate) and version 0 is MPEG-2.5
            // (quarter rate), so rate index 0 gives 44100, 22050 or 11025.
            int sampleRate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            // The frame's byte length comes from the bitrate, the sample rate and the padding bit:
            // 128 kbps at 44100 Hz in MPEG-1 gives 144000 × 128 / 44100 = 417 bytes, or 418 when
            // padded.
            int length = (mpeg1 ? 144000 : 72000) * bitrate / sampleRate + ((h >> 9) & 1);
            if (pos + length > d.length) {
                break;
            }
            boolean mono = ((h >> 6) & 3) == 3;
            int channels = mono ? 1 : 2;
            int side = pos + 4 + (((h >> 16) & 1) == 0 ? 2 : 0);
            int sideLength = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
            if (mNumFrames == 0 && isInfoTag(d, pos + 4 + sideLength)) {
                pos += length;
                continue;
            }
            // Side info: main_data_begin and private bits (and MPEG-1's scfsi) come first, then one
            // block per granule and channel: part2_3_length(12) big_values(9) global_gain(8) ...
            int bit = mpeg1 ? (mono ? 18 : 20) : (mono ? 9 : 10);
            // The first block starts at bit 18 or 20 in MPEG-1 (9 + 5 + 4, or 9 + 3 + 8) and at
            // bit 9 or 10 in MPEG-2 (8 + 1, or 8 + 2). Each block is 59 bits in MPEG-1 and 63 in
            // MPEG-2, whose scalefac_compress takes 9 bits instead of 4.
            int block = mpeg1 ? 59 : 63;
            int gain = 0;
            for (int i = 0; i < (mpeg1 ? 2 : 1) * channels; i++, bit += block) {
                // A part2_3_length of 0 means the granule holds no coded data; global_gain sits 21
                // bits in, after part2_3_length and big_values.
                if (bits(d, side, bit, 12) > 0) {
                    gain = Math.max(gain, bits(d, side, bit + 21, 8));
                }
            }
            mSampleRate = sampleRate;
            mChannels = channels;
            mSamplesPerFrame = mpeg1 ? 1152 : 576;
            bitrateSum += bitrate;
            addFrame(pos, pos + length, gain);
            pos += length;
            if (!report(listener, (double) pos / d.length)) {
                break;
            }
        }
        if (mNumFrames == 0) {
            throw new IOException("No MPEG audio frames in " + mFile);
        }
        mAvgBitrateKbps = (int) (bitrateSum / mNumFrames);
    }

    private static boolean isInfoTag(byte[] d, int at) {
        String tag = at + 4 > d.length ? "" : new String(d, at, 4, US_ASCII);
        return tag.equals("Xing") || tag.equals("Info");
    }

    private static int bits(byte[] d, int start, int bit, int count) {
        int value = 0;
        for (int i = bit; i < bit + count; i++) {
            // Reads bits most significant first, crossing byte boundaries: bit 12 of a run is the
            // fifth bit from the top of its second byte.
            value = value << 1 | (d[start + (i >> 3)] >> (7 - (i & 7))) & 1;
        }
        return value;
    }

    /**
     * Reads the fmt and data chunks of a RIFF WAVE file of PCM samples. A frame's gain is its
     * largest absolute sample, taken as 16 bits (8-bit samples are scaled up, wider ones use
     * their top 16 bits).
     */
    private void readWav(ProgressListener listener) throws IOException {
        byte[] d = readAll();
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        // Checks the RIFF and WAVE ids, read little-endian at offsets 0 and 8; any other file is
        // refused before chunk parsing.
        if (d.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("Not a RIFF WAVE file: " + mFile);
        }
        mFiletype = "WAV";
        int pos = 12;
        int dataStart = -1;
        int dataEnd = 0;
        while (pos + 8 <= d.length) {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            if (id == 0x20746d66 && pos + 24 <= d.length) { // "fmt "
                int format = b.getShort(pos + 8) & 0xffff;
                // Code 1 is plain PCM and 0xfffe is the extensible format; any other code, such as
                // compressed audio, is refused.
                if (format != 1 && format != 0xfffe) {
                    throw new IOException("Not PCM: " + mFile);
                }
                mChannels = b.getShort(pos + 10);
                mSampleRate = b.getInt(pos + 12);
                mBlockAlign = b.getShort(pos + 20);
                mBitsPerSample = b.getShort(pos + 22);
            } else if (id == 0x61746164) { // "data"
                dataStart = pos + 8;
                // The size is read as unsigned and clamped to the file, so a data chunk that
                // claims more bytes than the file holds ends at the file's end.
                dataEnd = (int) Math.min(d.length, dataStart + (size & 0xffffffffL));
                break;
            }
            // A chunk of odd size is followed by a pad byte, so a 25-byte chunk moves pos on by 8
            // + 25 + 1 = 34.
            pos += 8 + size + (size & 1);
        }
        if (dataStart < 0 || mSampleRate <= 0 || mChannels <= 0 || mBlockAlign <= 0) {
            throw new IOException("No PCM data in " + mFile);
        }
        // Frames are 1/40 s long: 44100 Hz gives 1102 samples, or 4408 bytes at 16-bit stereo, and
        // the last frame may be shorter.
        mSamplesPerFrame = Math.max(1, mSampleRate / 40);
        // The bitrate comes from the byte rate: 44100 × 4 × 8 / 1000 = 1411 kbps for 16-bit
        // stereo.
        mAvgBitrateKbps = mSampleRate * mBlockAlign * 8 / 1000;
        int bytesPerSample = mBlockAlign / mChannels;
        for (int start = dataStart; start < dataEnd; start += mSamplesPerFrame * mBlockAlign) {
            int end = Math.min(dataEnd, start + mSamplesPerFrame * mBlockAlign);
            int peak = 0;
            for (int i = start; i + bytesPerSample <= end; i += bytesPerSample) {
                // Samples are little-endian, so a sample's last two bytes are its top 16 bits; for
                // 24-bit samples the short is read from i + 1.
                int sample = bytesPerSample == 1 ? ((d[i] & 0xff) - 128) << 8 : b.getShort(i + bytesPerSample - 2);
                peak = Math.max(peak, Math.abs(sample));
            }
            addFrame(start, end, peak);
            if (!report(listener, (double) (end - dataStart) / (dataEnd - dataStart))) {
                break;
            }
        }
    }
}
