/*
 * Builds a small MP3 by hand from bare frames and checks SoundFile's parsing: skipping a leading
 * Info frame and junk bytes, per-frame gains, average bitrate, seekable offsets, stopping when the
 * progress listener returns false, and null for an unsupported extension.
 */
package com.galrovan.music.ui.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class SoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** MPEG-1 Layer III, 128 kbps, 44.1 kHz, mono: 417-byte frames with zero side info. */
    private static byte[] frame() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        return frame;
    }

    @Test
    public void mp3InfoFrameAndJunkAreSkippedGainsComeFromGlobalGainAndCancelStops() throws IOException {
        // CRC-protected, as LAME writes it, yet with its tag where it would be without the CRC.
        byte[] info = frame();
        info[1] = (byte) 0xFA;
        System.arraycopy("Info".getBytes("US-ASCII"), 0, info, 4 + 17, 4);
        // First granule: part2_3_length (side info bit 18) non-zero, global_gain (bits 39-46) 200.
        byte[] loud = frame();
        loud[6] = 0x20;
        loud[8] = 0x01;
        loud[9] = (byte) 0x90;
        // Layout: the Info frame, 3 junk bytes, then 100 frames with even indices plain and odd
        // ones loud.
        File file = folder.newFile("t.mp3");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(info);
            out.write(new byte[]{1, 2, 3});
            for (int i = 0; i < 100; i++) {
                out.write(i % 2 == 0 ? frame() : loud);
            }
        }
        SoundFile sound = SoundFile.create(file.getPath(), null);
        // The Info frame is not counted, only the 100 audio frames.
        assertEquals(100, sound.getNumFrames());
        // Gains alternate 0 and 200 because plain and loud frames alternate.
        assertArrayEquals(new int[]{0, 200, 0, 200}, Arrays.copyOf(sound.getFrameGains(), 4));
        assertEquals(128, sound.getAvgBitrateKbps());
        // Frame 0 starts after the 417-byte Info frame and the 3 junk bytes, at 420; frame 100 is
        // one past the last, at 420 + 100 × 417 = 42120, the file's end.
        assertEquals(417 + 3, sound.getSeekableFrameOffset(0));
        assertEquals(417 + 3 + 100 * 417, sound.getSeekableFrameOffset(100));

        // A listener that returns false stops parsing early, here after 64 frames.
        assertEquals(64, SoundFile.create(file.getPath(), fraction -> false).getNumFrames());
        assertNull(SoundFile.create(folder.newFile("t.ogg").getPath(), null));
    }
}
