/*
 * Lists the input's top-level atoms, then finds the first moov and the first mdat. When moov lies
 * after that mdat, it loads the whole moov into memory and adds moov's size to every chunk offset
 * inside it. It then streams the file out in atom order, writing the edited moov just before the
 * first mdat and skipping it at its old place. The atom list gives both the offsets for that
 * decision and the byte counts for the single sequential copy. The offset edit descends only
 * through the container atoms listed below.
 */
package com.lorrenia.quasato.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes an MP4 (QuickTime) file start playing before it has fully downloaded: a recorder writes
 * the index (the "moov" atom) after the media data ("mdat"); this copies the file with the index
 * moved in front of the media data and the chunk offsets in the index ("stco", "co64") moved on by
 * the index's size.
 */
public class QtFastStart {

    /**
     * Each tag is packed big-endian, matching the default byte order of the ByteBuffer reads it is
     * compared against.
     */
    private static final int MOOV = fourCc("moov");
    private static final int MDAT = fourCc("mdat");
    private static final int CMOV = fourCc("cmov");
    private static final int STCO = fourCc("stco");
    private static final int CO64 = fourCc("co64");
    /**
     * Only these atoms are searched for stco and co64; every other child of moov is copied byte
     * for byte.
     */
    private static final int[] CONTAINERS = {fourCc("trak"), fourCc("mdia"), fourCc("minf"), fourCc("stbl")};

    private static final int COPY_BUFFER = 64 * 1024;

    private QtFastStart() {
    }

    /** The file is not a well-formed MP4. */
    public static class MalformedFileException extends Exception {
        public MalformedFileException(String message) {
            super(message);
        }
    }

    /** The file is an MP4 that this can't rearrange (compressed index, offsets past 4 GB). */
    public static class UnsupportedFileException extends Exception {
        public UnsupportedFileException(String message) {
            super(message);
        }
    }

    /** One top-level atom: where it starts in the file and how long it is (header included). */
    private static final class Atom {
        final int type;
        final long offset;
        final long size;

        Atom(int type, long offset, long size) {
            this.type = type;
            this.offset = offset;
            this.size = size;
        }
    }

    /**
     * Writes the rearranged copy of in to out. Returns false, writing nothing, when in needs no
     * change (its index already comes before its media data).
     */
    public static boolean fastStart(File in, File out) throws IOException, MalformedFileException, UnsupportedFileException {
        List<Atom> atoms;
        try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
            atoms = readTopLevelAtoms(file);
        }
        Atom moov = null;
        Atom firstMdat = null;
        for (Atom atom : atoms) {
            // Only the first moov and the first mdat count. A later duplicate is copied through as
            // an ordinary atom, because the copy loop compares by reference.
            if (atom.type == MOOV && moov == null) {
                moov = atom;
            } else if (atom.type == MDAT && firstMdat == null) {
                firstMdat = atom;
            }
        }
        if (moov == null) {
            throw new MalformedFileException("no moov atom");
        }
        // With no mdat, or with moov already in front, nothing would move, so out is never opened.
        if (firstMdat == null || moov.offset < firstMdat.offset) {
            return false;
        }
        // The whole moov is held in one byte array, so its size must fit an int.
        if (moov.size > Integer.MAX_VALUE) {
            throw new UnsupportedFileException("moov atom too large");
        }

        ByteBuffer moovData = ByteBuffer.allocate((int) moov.size);
        try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
            file.seek(moov.offset);
            file.readFully(moovData.array());
        }
        // Skips moov's own 8- or 16-byte header so that the walk starts at its first child.
        int headerSize = headerSize(moovData, 0);
        // Moov, unchanged in size, is inserted ahead of the first mdat, so media data in and after
        // that mdat moves on by exactly moov.size. For example, with a 2,000-byte moov, a chunk at
        // offset 40 becomes 2,040.
        shiftChunkOffsets(moovData, headerSize, (int) moov.size, moov.size);

        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
            for (Atom atom : atoms) {
                // Atoms before the first mdat (such as ftyp) are copied first. Every atom is
                // consumed in order, so the stream position always equals the atom's recorded
                // offset.
                if (atom == firstMdat) {
                    output.write(moovData.array());
                }
                if (atom == moov) {
                    skip(input, atom.size);
                } else {
                    copy(input, output, atom.size);
                }
            }
        }
        return true;
    }

    private static List<Atom> readTopLevelAtoms(RandomAccessFile file) throws IOException, MalformedFileException {
        List<Atom> atoms = new ArrayList<>();
        long length = file.length();
        long offset = 0;
        byte[] header = new byte[16];
        while (offset < length) {
            if (length - offset < 8) {
                throw new MalformedFileException("truncated atom header at " + offset);
            }
            file.seek(offset);
            file.readFully(header, 0, 8);
            ByteBuffer buffer = ByteBuffer.wrap(header);
            // The 32-bit size is unsigned. A size of 1 means a 64-bit size follows the type, and 0
            // means the atom runs to the end of the file.
            long size = buffer.getInt(0) & 0xFFFFFFFFL;
            int type = buffer.getInt(4);
            if (size == 1) {
                if (length - offset < 16) {
                    throw new MalformedFileException("truncated atom header at " + offset);
                }
                file.readFully(header, 8, 8);
                size = buffer.getLong(8);
            } else if (size == 0) {
                size = length - offset;
            }
            // Requiring at least 8 bytes guarantees that the offset advances and the loop ends. A
            // negative 64-bit size is also caught here.
            if (size < 8 || offset + size > length) {
                throw new MalformedFileException("bad atom size " + size + " at " + offset);
            }
            atoms.add(new Atom(type, offset, size));
            offset += size;
        }
        return atoms;
    }

    /**
     * Walks the atoms between start and end of data (inside the index) and moves every chunk offset
     * on by shift.
     */
    private static void shiftChunkOffsets(ByteBuffer data, int start, int end, long shift)
            throws MalformedFileException, UnsupportedFileException {
        int position = start;
        // Trailing bytes too few for an atom header are left untouched.
        while (position + 8 <= end) {
            long size = data.getInt(position) & 0xFFFFFFFFL;
            int type = data.getInt(position + 4);
            int header = 8;
            if (size == 1) {
                if (position + 16 > end) {
                    throw new MalformedFileException("truncated atom in moov");
                }
                size = data.getLong(position + 8);
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            // Size is at least the header length, so the position always advances, and the atom
            // never runs past its parent.
            if (size < header || position + size > end) {
                throw new MalformedFileException("bad atom size in moov");
            }
            // The cast holds because position + size is at most end, which is an int.
            int atomEnd = (int) (position + size);
            if (type == CMOV) {
                throw new UnsupportedFileException("compressed moov atom");
            } else if (isContainer(type)) {
                shiftChunkOffsets(data, position + header, atomEnd, shift);
            } else if (type == STCO) {
                // version/flags (4), entry count (4), then 32-bit offsets.
                int count = data.getInt(position + header + 4);
                int entry = position + header + 8;
                // The long multiply keeps a huge count from wrapping the bound check.
                if (count < 0 || entry + 4L * count > atomEnd) {
                    throw new MalformedFileException("bad stco entry count");
                }
                for (int i = 0; i < count; i++, entry += 4) {
                    // The stored offset is read as unsigned. A shifted value that no longer fits
                    // 32 bits is refused rather than wrapped.
                    long value = (data.getInt(entry) & 0xFFFFFFFFL) + shift;
                    if (value > 0xFFFFFFFFL) {
                        throw new UnsupportedFileException("chunk offset past 4 GB in stco");
                    }
                    data.putInt(entry, (int) value);
                }
            } else if (type == CO64) {
                int count = data.getInt(position + header + 4);
                int entry = position + header + 8;
                if (count < 0 || entry + 8L * count > atomEnd) {
                    throw new MalformedFileException("bad co64 entry count");
                }
                for (int i = 0; i < count; i++, entry += 8) {
                    // co64 entries are 8 bytes and are shifted in place in the same way.
                    data.putLong(entry, data.getLong(entry) + shift);
                }
            }
            position = atomEnd;
        }
    }

    private static int headerSize(ByteBuffer data, int position) {
        // A stored size of 1 marks a 64-bit size field, giving a 16-byte header.
        return (data.getInt(position) & 0xFFFFFFFFL) == 1 ? 16 : 8;
    }

    private static boolean isContainer(int type) {
        for (int container : CONTAINERS) {
            if (container == type) {
                return true;
            }
        }
        return false;
    }

    private static void copy(InputStream input, OutputStream output, long count) throws IOException {
        byte[] buffer = new byte[COPY_BUFFER];
        long left = count;
        while (left > 0) {
            // The read is capped at both the buffer length and the bytes left, so the cast stays
            // in range.
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read < 0) {
                throw new IOException("unexpected end of file");
            }
            output.write(buffer, 0, read);
            left -= read;
        }
    }

    private static void skip(InputStream input, long count) throws IOException {
        long left = count;
        while (left > 0) {
            long skipped = input.skip(left);
            // skip may return 0 without being at end of file. Reading one byte tells a real end
            // apart from a skip that made no progress.
            if (skipped <= 0) {
                if (input.read() < 0) {
                    throw new IOException("unexpected end of file");
                }
                skipped = 1;
            }
            left -= skipped;
        }
    }

    private static int fourCc(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }
}
