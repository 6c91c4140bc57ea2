/*
 * Cuts a source file into fixed-size fragment files for chunked upload, reading through one
 * RandomAccessFile. getPartCount and getPartLength work out the split from the file length and the
 * part size. getPart reuses an existing fragment_<index>.temp beside the source, or has writePart
 * copy that byte range into it. writePart is synchronized because each call seeks the shared file
 * handle before it reads.
 */
package com.lorrenia.quasato.publish.draft;

import com.lorrenia.framework.utils.Logger2;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSplitter {
    private static final String           TAG            = FileSplitter.class.getSimpleName();
    // 二进制文件的随机读取
    private              RandomAccessFile randomAccessFile;
    private              long             offset;                    // 读取的偏移位置
    private              String           directory;                 // 文件所在的目录
    private              long             partSize;//以字节为单位

    public FileSplitter(String sourceFile, long offset)
            throws IOException {
        this(sourceFile, offset, 1024 * 1024 * 5);
    }

    public FileSplitter(String sourceFile, long offset,
                        long partSizeInBytes)
            throws IOException {
        randomAccessFile = new RandomAccessFile(sourceFile, "r");
        directory = new File(sourceFile).getParent();
        this.offset = offset;
        // Zero or negative sizes fall back to the 5 MiB default, so partSize is always positive.
        if (partSizeInBytes > 0) {
            partSize = partSizeInBytes;
        } else {
            partSize = 1024 * 1024 * 5;
        }
        randomAccessFile.seek(offset);
    }

    public long getFileLength() {
        // Yields 0 if the length can't be read, so getPartCount then reports 0 parts.
        Long length = Long.valueOf(0L);
        try {
            length = Long.valueOf(randomAccessFile.length());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length.longValue();
    }

    public synchronized FilePart writePart(FilePart it, long offset,
                                           long partSize)
            throws IOException, IndexOutOfBoundsException {
        if (it.file == null) return null;
        byte[] readBytes = new byte[1024];
        randomAccessFile.seek(offset);
        FileOutputStream fos = new FileOutputStream(it.file);
        boolean completed = false;
        try {
            int totalReaded = 0;
            // Copies in 1024-byte chunks and never asks for more than the bytes still owed, so the
            // fragment gets exactly partSize bytes.
            while (totalReaded < partSize) {
                int readed =
                        (partSize - totalReaded) > readBytes.length ?
                                randomAccessFile.read(readBytes, 0, readBytes.length) :
                                randomAccessFile.read(readBytes, 0,
                                        (int) (partSize- totalReaded));
                // read returns -1 at end of file; without this check, a range past the end would
                // loop forever.
                if (readed < 0) {
                    throw new EOFException("Source ended before the part was complete");
                }
                fos.write(readBytes, 0, readed);
                totalReaded += readed;
            }
            Logger2.log(TAG, "lengthOfPart:" + partSize + "__totalReaded" + totalReaded);
            it.size = partSize;
            it.offset = offset;
            completed = true;
        } finally {
            fos.close();
            // A fragment left half-written by an exception is deleted so that a later getPart
            // won't reuse it.
            if (!completed) {
                it.file.delete();
            }
        }
        return it;
    }

    public FilePart getPart(int partIndex)
            throws IOException, IndexOutOfBoundsException {
        FilePart part = new FilePart(partIndex);
        // A fragment file from an earlier run is reused, with its size read from disk.
        if (part.file == null || !part.file.exists()) {
            part = writePart(part, partSize * partIndex, getPartLength(partIndex));
        }else{
            part.offset = partSize * partIndex;
            part.size = part.file.length();
        }
        return part;
    }

    public int getPartCount() {
        double fileLength = (double) getFileLength();
        double partLength = (double) partSize;
        // Rounds up so a short tail becomes its own part: 12,582,912 / 5,242,880 = 2.4, giving 3
        // parts.
        return (int) Math.ceil(fileLength / (partLength * 1.0d));
    }

    private long getPartLength(int partNo) {
        // Only the last index gets the remainder: in the example above, index 2 is 12,582,912 − 2
        // × 5,242,880 = 2,097,152 bytes.
        return partNo == (getPartCount() - 1) ?
               (getFileLength() - (((long) partNo) * (partSize))) : partSize;
    }

    public class FilePart {
        public long size;
        public long offset;
        public File file;

        public FilePart(int partIndex) {
            file = new File(directory, "fragment_" + partIndex + ".temp");
        }
    }
}
