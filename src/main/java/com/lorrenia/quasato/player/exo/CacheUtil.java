package com.lorrenia.quasato.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceUtil;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.ContentMetadata;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.io.EOFException;
import java.io.IOException;
import java.util.NavigableSet;

/**
 * Caching related utility methods.
 */
public final class CacheUtil {

    /**
     * Holds counters used during caching.
     */
    public static class CachingCounters {

        /**
         * Number of bytes of the requested data that are already in the cache.
         */
        public volatile long alreadyCachedBytes;
        /**
         * Number of bytes read from the source while caching.
         */
        public volatile long newlyCachedBytes;
        /**
         * Total length of the requested data, or -1 if it is not known.
         */
        public volatile long contentLength = -1;

    }

    /**
     * Generates a cache key out of the given {@link Uri}.
     */
    public static String getCacheKey(Uri uri) {
        return uri.toString();
    }

    /**
     * Generates a cache key out of the given {@link DataSpec}.
     */
    public static String getCacheKey(DataSpec dataSpec) {
        // A non-null dataSpec.key wins. Otherwise the key is the string form of dataSpec.uri, so two
        // specs for the same URI share cache entries unless one sets dataSpec.key.
        return dataSpec.key != null ? dataSpec.key : getCacheKey(dataSpec.uri);
    }

    /**
     * Fills {@code counters} with the already cached and the total length of the data defined by
     * {@code dataSpec}.
     */
    public static void calculateCachedBytes(DataSpec dataSpec, Cache cache,
                                            CachingCounters counters) {

        String key = getCacheKey(dataSpec);
        long position = dataSpec.position;
        // -1 marks an unknown total and stays -1 through the loop, so with an unknown total the
        // walk ends only on the Long.MAX_VALUE result below.
        long left = dataSpec.length != -1L ? dataSpec.length : ContentMetadata.getContentLength(cache.getContentMetadata(key));
        counters.contentLength = left;
        counters.alreadyCachedBytes = 0;
        counters.newlyCachedBytes = 0;

        // Positive results are runs already in the cache and are counted. Negative results are
        // holes, which are negated and skipped. Example: with 1000 bytes left, a result of 400
        // adds 400 and leaves 600; a following -600 skips the hole and reaches 0.
        while (left != 0) {
            long blockLength = cache.getCachedLength(
                    key, position, left != -1L ? left : Long.MAX_VALUE);
            if (blockLength > 0) {
                counters.alreadyCachedBytes += blockLength;
            } else {
                blockLength = -blockLength;
                // A hole of Long.MAX_VALUE means nothing more is cached up to an open end, so
                // there is nothing left to count.
                if (blockLength == Long.MAX_VALUE) {
                    break;
                }
            }
            position += blockLength;
            // Subtracting only when the total is known keeps the -1 marker from turning into a
            // real count.
            left -= left == -1L ? 0 : blockLength;
        }

    }

    /**
     * Caches the data defined by {@code dataSpec} while skipping already cached data. Caching is
     * stopped early if the end of the input is reached.
     *
     * @param dataSpec        Defines the data to be cached.
     * @param cache           A {@link Cache} to store the data.
     * @param upstream        A {@link DataSource} for reading data not in the cache.
     * @param counters        The {@link CachingCounters} to update during caching. This may be null.
     * @throws IOException                  If an error occurs reading from the input or writing to the cache.
     * @throws InterruptedException         If the thread has been interrupted.
     */
    public static void cache(
            DataSpec dataSpec,
            Cache cache,
            DataSource upstream,
            CachingCounters counters)
            throws IOException, InterruptedException {
        // Uses a fresh 128 KiB scratch buffer and no priority checks. Upstream is wrapped in a
        // CacheDataSource so that the bytes read from it land in the cache.
        cache(
                dataSpec,
                cache,
                new CacheDataSource(cache, upstream),
                new byte[131072],
                /*priorityTaskManager=*/ null,
                /*priority=*/ 0,
                counters,
                /*isCanceled=*/ false);
    }

    /**
     * Caches the data defined by {@code dataSpec} while skipping already cached data. Caching is
     * stopped early if the end of the input is reached.
     *
     * @param dataSpec            Defines the data to be cached.
     * @param cache               A {@link Cache} to store the data.
     * @param upstream            A {@link CacheDataSource} for reading data not in the cache.
     * @param temporaryBuffer     A temporary buffer to be used during caching.
     * @param priorityTaskManager If not null it's used to check whether it is allowed to proceed with
     *                            caching.
     * @param priority            The priority of this task. Used with {@code priorityTaskManager}.
     * @param counters            The {@link CachingCounters} to update during caching. This may be null.
     * @param isCanceled          If true and the length of the data is known, an {@link EOFException}
     *                            is thrown when the input ends before all of it was read.
     * @throws IOException                  If an error occurs reading from the input or writing to the cache.
     * @throws InterruptedException         If the thread has been interrupted.
     */
    public static void cache(
            DataSpec dataSpec,
            Cache cache,
            CacheDataSource upstream,
            byte[] temporaryBuffer,
            PriorityTaskManager priorityTaskManager,
            int priority,
            CachingCounters counters,
            boolean isCanceled)
            throws IOException, InterruptedException {
        Assertions.checkNotNull(upstream);
        Assertions.checkNotNull(temporaryBuffer);

        // Given counters are reset and prefilled with what is already cached. Without them, a
        // throwaway instance lets readFromSource update counts without null checks.
        if (counters != null) {
            calculateCachedBytes(dataSpec, cache, counters);
        } else {
            counters = new CachingCounters();
        }

        String key = getCacheKey(dataSpec);
        long position = dataSpec.position;

        long left = dataSpec.length != -1L ? dataSpec.length : ContentMetadata.getContentLength(cache.getContentMetadata(key));
        while (left != 0) {
            // This is the same walk as calculateCachedBytes, but holes are fetched from upstream
            // instead of only skipped.
            long blockLength = cache.getCachedLength(
                    key, position, left != -1L ? left : Long.MAX_VALUE);
            if (blockLength > 0) {
                // Skip already cached data
            } else {
                // There is a hole in the cache which is at least "-blockLength" long.
                blockLength = -blockLength;
                long read = readFromSource(dataSpec, position, blockLength, upstream, temporaryBuffer,
                        priorityTaskManager, priority, counters);
                // A short read means the input ended inside the hole. With isCanceled set and a
                // known total this becomes an EOFException; otherwise caching just stops.
                if (read < blockLength) {
                    // Reached to the end of the data.
                    if (isCanceled && left != -1L) {
                        throw new EOFException();
                    }
                    break;
                }
            }
            position += blockLength;
            left -= left == -1L ? 0 : blockLength;
        }
    }

    /**
     * Opens dataSpec on dataSource and reads until length bytes arrive or the input ends, then
     * returns the count. temporaryBuffer is only scratch space here. A PriorityTooLowException
     * restarts the whole open-and-read attempt.
     */
    private static long readFromSource(DataSpec dataSpec, long position,
                                       long length, DataSource dataSource, byte[] temporaryBuffer,
                                       PriorityTaskManager priorityTaskManager, int priority, CachingCounters counters)
            throws IOException, InterruptedException {
        while (true) {
            try {
                if (priorityTaskManager != null) {
                    // Check with the task manager before reading.
                    priorityTaskManager.proceedOrThrow(priority);
                }
                // Thread.interrupted() clears the flag, so after this point the interrupt is
                // carried only by the InterruptedException thrown here.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                long resolvedLength = dataSource.open(dataSpec.subrange(position - dataSpec.position));
                // Records the total only the first time one becomes known, offset by position.
                if (counters.contentLength == -1L && resolvedLength != -1L) {
                    counters.contentLength = position + resolvedLength;
                }
                long bytesRead = 0;
                while (bytesRead != length) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    // Taking the min with the buffer length keeps the request within int range
                    // before the cast. Example: a 131072-byte buffer with 300000 bytes left reads
                    // 131072, 131072, then 37856.
                    int read = dataSource.read(temporaryBuffer, 0, length != -1L
                            ? (int) Math.min(temporaryBuffer.length, length - bytesRead)
                            : temporaryBuffer.length);
                    if (read == -1) {
                        // If no total was ever resolved, the end of input fixes it as position
                        // plus the bytes read.
                        if (counters.contentLength == -1L) {
                            counters.contentLength = position + bytesRead;
                        }
                        break;
                    }
                    bytesRead += read;
                    counters.newlyCachedBytes += read;
                }
                return bytesRead;
            } catch (PriorityTaskManager.PriorityTooLowException exception) {
                // catch and try again
            } finally {
                // Runs after a return and also before a retry, so every attempt opens the source
                // again.
                DataSourceUtil.closeQuietly(dataSource);
            }
        }
    }

    /**
     * Remove all cached spans for the given {@code key}. Ignores any errors.
     */
    public static void removeAllSpans(Cache cache, String key) {
        NavigableSet<CacheSpan> cachedSpans = cache.getCachedSpans(key);
        // A null set means the key has nothing cached.
        if (cachedSpans == null) {
            return;
        }
        for (CacheSpan span : cachedSpans) {
            // Each failed removal is ignored so the remaining spans are still tried.
            try {
                cache.removeSpan(span);
            } catch (Exception e) {
                /* do nothing */
            }
        }
    }


}
