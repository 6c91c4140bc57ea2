/*
 * Turns a standard MIDI file's bytes into a list of notes sorted by start time, each with a start
 * and end in seconds and a MIDI key number. fromMidiFile reads the file and hands its bytes to
 * parseMidi, which checks the header and walks the track chunks through readTrack. All tracks
 * share one tempo map, and raw notes are kept as tick triples. Ticks become seconds through
 * seconds() only after every track is read, because a tempo change in one track moves the timing
 * of notes in all of them. varLen, u16 and u32 read the file's variable-length and big-endian
 * numbers.
 */
package com.lorrenia.quasato.general.recorder.performance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * One note of a song's pitch line, as scoring wants it: when it starts and ends (seconds) and its
 * pitch (MIDI note number, 60 = middle C).
 */
public class PerformanceNote {

    private static final int DEFAULT_TEMPO = 500000; // microseconds per quarter note (120 bpm)

    private final double startTime;
    private final double endTime;
    private final int pitch;

    public PerformanceNote(double startTime, double endTime, int pitch) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.pitch = pitch;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public int getPitch() {
        return pitch;
    }

    /**
     * Reads the notes of a song's pitch file (a standard MIDI file, formats 0 and 1, tempo changes
     * followed), in time order; null when the file can't be read or is not a MIDI file.
     */
    public static List<PerformanceNote> fromMidiFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            // Reading past the end of short or malformed data throws a RuntimeException, which is
            // caught here and gives null, the same as an I/O failure.
            return parseMidi(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static List<PerformanceNote> parseMidi(byte[] data) {
        // The 14-byte header must be present, and a format word at offset 8 above 1 is refused, so
        // only formats 0 and 1 get through.
        if (data.length < 14 || !"MThd".equals(new String(data, 0, 4)) || u16(data, 8) > 1) {
            return null;
        }
        int division = u16(data, 12);
        if ((division & 0x8000) != 0) {
            return null; // SMPTE time is not used for songs
        }
        int trackCount = u16(data, 10);
        // The first chunk starts after the 8-byte chunk head plus the header length read at offset
        // 4, so a header longer than 6 bytes is stepped over.
        int pos = 8 + (int) u32(data, 4);
        TreeMap<Long, Integer> tempos = new TreeMap<>();
        // Tick 0 holds the default tempo until a tempo event at tick 0 in any track overwrites it.
        tempos.put(0L, DEFAULT_TEMPO);
        // tick on, tick off, pitch of each note; times are turned into seconds once all tempos are known
        List<long[]> ticks = new ArrayList<>();
        // The loop stops when no whole 8-byte chunk head is left. A chunk that is not MTrk is
        // stepped over but still counts toward trackCount.
        for (int t = 0; t < trackCount && pos + 8 <= data.length; t++) {
            int length = (int) u32(data, pos + 4);
            if (!"MTrk".equals(new String(data, pos, 4))) {
                pos += 8 + length;
                continue;
            }
            // The end is clipped to the data, so a length that runs past the file reads only the
            // bytes that are there.
            readTrack(data, pos + 8, Math.min(data.length, pos + 8 + length), tempos, ticks);
            pos += 8 + length;
        }
        List<PerformanceNote> notes = new ArrayList<>();
        for (long[] note : ticks) {
            notes.add(new PerformanceNote(seconds(note[0], tempos, division),
                    seconds(note[1], tempos, division), (int) note[2]));
        }
        // Collections.sort is stable, so notes with the same start keep the order in which the
        // tracks closed them.
        Collections.sort(notes, (a, b) -> Double.compare(a.startTime, b.startTime));
        return notes;
    }

    /**
     * Keeps tick as the running sum of delta times, adds each tempo event to tempos and adds each
     * closed note to notes as {on tick, off tick, key}.
     */
    private static void readTrack(byte[] data, int pos, int end, TreeMap<Long, Integer> tempos, List<long[]> notes) {
        long tick = 0;
        int status = 0;
        // There is one slot per channel and key (16 × 128), holding the tick at which its note
        // started, or -1 while it is silent. A note still on when the track ends is never added.
        long[] onAt = new long[128 * 16];
        java.util.Arrays.fill(onAt, -1);
        while (pos < end) {
            long delta = 0;
            int b;
            // Delta time is a variable-length number, 7 bits per byte with the high bit set on
            // every byte but the last. For example, bytes 0x83 0x60 give 3 × 128 + 96 = 480.
            do {
                b = data[pos++] & 0xFF;
                delta = (delta << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0 && pos < end);
            tick += delta;
            if (pos >= end) {
                break;
            }
            int first = data[pos] & 0xFF;
            if (first == 0xFF) {
                // A meta event is a type byte, then a variable-length body length, then the body.
                // Only a three-byte tempo body is kept, read big-endian.
                int type = data[pos + 1] & 0xFF;
                int[] len = varLen(data, pos + 2);
                if (type == 0x51 && len[0] == 3) {
                    tempos.put(tick, ((data[len[1]] & 0xFF) << 16) | ((data[len[1] + 1] & 0xFF) << 8) | (data[len[1] + 2] & 0xFF));
                }
                // Type 0x2F ends the track, even if bytes remain before end.
                if (type == 0x2F) {
                    break;
                }
                pos = len[1] + len[0];
                continue;
            }
            // 0xF0 and 0xF7 events are stepped over by their variable-length size.
            if (first == 0xF0 || first == 0xF7) {
                int[] len = varLen(data, pos + 1);
                pos = len[1] + len[0];
                continue;
            }
            // A data byte in status position means running status: the previous status byte is
            // reused, and pos already points at the first data byte.
            if ((first & 0x80) != 0) {
                status = first;
                pos++;
            }
            int kind = status & 0xF0;
            int channel = status & 0x0F;
            // Kinds 0xC0 and 0xD0 carry one data byte and the others carry two. For one-byte
            // kinds, velocity stays 0.
            int size = kind == 0xC0 || kind == 0xD0 ? 1 : 2;
            int key = data[pos] & 0x7F;
            int velocity = size == 2 ? data[pos + 1] & 0x7F : 0;
            pos += size;
            int slot = channel * 128 + key;
            // A note-on with velocity 0 counts as a note-off.
            boolean noteOff = kind == 0x80 || (kind == 0x90 && velocity == 0);
            // A note-on over a slot that is still sounding first closes the old note at this tick
            // and then opens a new one. For example, key 60 on at tick 0 and off at tick 480 gives
            // {0, 480, 60}.
            if ((noteOff || kind == 0x90) && onAt[slot] >= 0) {
                notes.add(new long[]{onAt[slot], tick, key});
                onAt[slot] = -1;
            }
            if (kind == 0x90 && velocity > 0) {
                onAt[slot] = tick;
            }
        }
    }

    /** Ticks to seconds under the tempo changes before them. */
    private static double seconds(long tick, TreeMap<Long, Integer> tempos, int division) {
        // Sums microseconds segment by segment. Each change before the tick closes the span since
        // the last change at the old tempo, and the remainder up to the tick uses the latest
        // tempo. With division 480 and a change to 250000 at tick 480, tick 960 is 480 × 500000 /
        // 480 + 480 × 250000 / 480 = 750000 µs = 0.75 s.
        double micros = 0;
        long last = 0;
        int tempo = DEFAULT_TEMPO;
        for (java.util.Map.Entry<Long, Integer> change : tempos.entrySet()) {
            // A change at exactly this tick only affects later ticks, so it ends the walk.
            if (change.getKey() >= tick) {
                break;
            }
            micros += (double) (change.getKey() - last) * tempo / division;
            last = change.getKey();
            tempo = change.getValue();
        }
        micros += (double) (tick - last) * tempo / division;
        return micros / 1_000_000.0;
    }

    /** {length, position after the length} of a variable-length quantity. */
    private static int[] varLen(byte[] data, int pos) {
        int value = 0;
        int b;
        do {
            b = data[pos++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return new int[]{value, pos};
    }

    /**
     * Big-endian unsigned 16-bit read.
     */
    private static int u16(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    /**
     * The top byte is widened to long before the shift, so values of 2^31 and above stay positive.
     */
    private static long u32(byte[] data, int pos) {
        return ((long) (data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }
}
