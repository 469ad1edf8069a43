/*
 * Picks the size of the next upload chunk and how many bytes to send in it. A non-default address
 * from IM_NOS_LBS can narrow the global bounds. The requested size is then clamped into the
 * resulting range, and the limit is capped by the bytes still left. All four values come back
 * together in an immutable ChunkPlan.
 */
package com.netease.nimlib.net.upload;

public final class ChunkPlanner {

    public static ChunkPlan planChunk(
            NosUploadAddress address,
            int requestedChunkSizeBytes,
            int globalMinChunkSizeBytes,
            int globalMaxChunkSizeBytes,
            long remainingBytes) {
        int safeMinChunkSizeBytes = globalMinChunkSizeBytes;
        int safeMaxChunkSizeBytes = globalMaxChunkSizeBytes;
        // LBS addresses may narrow the global bounds, as long as the result stays consistent.
        if (!address.isDefaultAddress() && address.getSource() == UploadSource.IM_NOS_LBS) {
            int addressMinChunkSizeBytes = address.getMinChunkSizeBytes();
            int addressMaxChunkSizeBytes = address.getMaxChunkSizeBytes();
            // Zero in either address bound leaves that side at the global value, so when both are
            // zero the global range is used unchanged.
            if (addressMinChunkSizeBytes > 0 || addressMaxChunkSizeBytes > 0) {
                int minBound = safeMinChunkSizeBytes;
                int maxBound = safeMaxChunkSizeBytes;
                if (addressMinChunkSizeBytes > 0) {
                    minBound = Math.max(safeMinChunkSizeBytes, addressMinChunkSizeBytes);
                }
                if (addressMaxChunkSizeBytes > 0) {
                    maxBound = Math.min(safeMaxChunkSizeBytes, addressMaxChunkSizeBytes);
                }
                // Narrowing applies only if the two bounds still overlap. Global 16384..4194304
                // with address 65536..1048576 becomes 65536..1048576, while an address minimum
                // above the global maximum leaves the global range in place.
                if (minBound <= maxBound) {
                    safeMinChunkSizeBytes = minBound;
                    safeMaxChunkSizeBytes = maxBound;
                }
            }
        }
        // Clamps the requested size into the range: requested 2097152 within 65536..1048576 gives
        // 1048576, and requested 1000 gives 65536.
        int chunkSize = Math.max(
                safeMinChunkSizeBytes,
                Math.min(requestedChunkSizeBytes, safeMaxChunkSizeBytes));
        // Negative remaining counts as zero, so the limit is never negative. With remaining 300000
        // and chunk 1048576 the limit is 300000 and withinLimit is true, marking the last chunk;
        // the int cast happens only when remaining is below chunkSize, so it fits.
        long safeRemaining = Math.max(0L, remainingBytes);
        int limit = safeRemaining >= (long) chunkSize ? chunkSize : (int) safeRemaining;
        return new ChunkPlan(
                requestedChunkSizeBytes,
                chunkSize,
                limit,
                safeRemaining <= (long) chunkSize);
    }

    public static final class ChunkPlan {

        private final int requestedSize;
        private final int chunkSize;
        /**
         * Bytes to send in this chunk, returned by getLimit.
         */
        private final int maxBytes;
        private final boolean withinLimit;

        public int getRequestedSize() {
            return requestedSize;
        }

        public int getChunkSize() {
            return chunkSize;
        }

        public int getLimit() {
            return maxBytes;
        }

        public boolean isWithinLimit() {
            return withinLimit;
        }

        private ChunkPlan(int requestedSize, int chunkSize, int maxBytes, boolean withinLimit) {
            this.requestedSize = requestedSize;
            this.chunkSize = chunkSize;
            this.maxBytes = maxBytes;
            this.withinLimit = withinLimit;
        }
    }
}
