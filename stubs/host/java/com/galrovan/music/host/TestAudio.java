package com.galrovan.music.host;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Host-only helper (test class path only) that writes small real audio files for tests and
 * demos: MP3 as MPEG-1 Layer III frames of silence (32 kbit/s, 44.1 kHz, mono) and WAV as 16-bit
 * mono PCM (8 kHz unless given) holding a 440 Hz tone; title, artist and album are written as real tags with
 * jaudiotagger (ID3v2 for MP3, the INFO chunk and ID3 for WAV).
 */
public final class TestAudio {
    private static final int MP3_FRAME_BYTES = 104;   // 144 * 32000 / 44100
    private static final int MP3_FRAME_SAMPLES = 1152;
    private static final int WAV_RATE = 8000;

    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private TestAudio() {
    }

    /** Writes an MP3 of about durationMs (whole frames of 26 ms) with the given tags; null tags are left out. */
    public static File writeMp3(File file, int durationMs, String title, String artist, String album) throws IOException {
        int frames = (int) Math.ceil(durationMs / 1000.0 * 44100 / MP3_FRAME_SAMPLES);
        byte[] frame = new byte[MP3_FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;  // MPEG-1, Layer III, no CRC
        frame[2] = (byte) 0x10;  // 32 kbit/s, 44100 Hz, no padding
        frame[3] = (byte) 0xC0;  // mono
        try (OutputStream out = open(file)) {
            for (int i = 0; i < frames; i++) out.write(frame);
        }
        tag(file, title, artist, album);
        return file;
    }

    /** Writes a WAV of exactly durationMs with the given tags; null tags are left out. */
    public static File writeWav(File file, int durationMs, String title, String artist, String album) throws IOException {
        return writeWav(file, durationMs, WAV_RATE, title, artist, album);
    }

    /** Writes a WAV of exactly durationMs at the given sample rate. */
    public static File writeWav(File file, int durationMs, int rate, String title, String artist, String album) throws IOException {
        int samples = (int) ((long) durationMs * rate / 1000);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream(samples * 2);
        for (int i = 0; i < samples; i++) {
            int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            pcm.write(s & 0xFF);
            pcm.write((s >> 8) & 0xFF);
        }
        try (OutputStream out = open(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeLittleEndian(out, 36 + pcm.size(), 4);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeLittleEndian(out, 16, 4);
            writeLittleEndian(out, 1, 2);         // PCM
            writeLittleEndian(out, 1, 2);         // mono
            writeLittleEndian(out, rate, 4);
            writeLittleEndian(out, rate * 2, 4);  // byte rate
            writeLittleEndian(out, 2, 2);         // block align
            writeLittleEndian(out, 16, 2);        // bits per sample
            out.write("data".getBytes("US-ASCII"));
            writeLittleEndian(out, pcm.size(), 4);
            pcm.writeTo(out);
        }
        tag(file, title, artist, album);
        return file;
    }

    /** Writes the non-null ones of title, artist and album into the file's tag. */
    public static void tag(File file, String title, String artist, String album) throws IOException {
        if (title == null && artist == null && album == null) return;
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            if (title != null) tag.setField(FieldKey.TITLE, title);
            if (artist != null) tag.setField(FieldKey.ARTIST, artist);
            if (album != null) tag.setField(FieldKey.ALBUM, album);
            audio.commit();
        } catch (Exception e) {
            throw new IOException("tagging " + file + " failed", e);
        }
    }

    private static OutputStream open(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    private static void writeLittleEndian(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xFF);
    }
}
