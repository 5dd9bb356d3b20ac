/*
 * Tracks traffic in one lazily created shared TrafficMonitor holding a TrafficSnapshot. addUplink
 * and addDownlink add to running totals, then record the bytes in two rolling bucket lists:
 * 5-minute buckets and 1-second buckets. Each list starts with 288 buckets and stays at 288 as it
 * rotates. getRxDelta and getTxDelta report device-wide byte changes since their last call. start
 * and reset control the uptime clock and clear the counters.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Class to get how much traffic is used by app
 * It should be created only in one instance
 */
public class TrafficMonitor {

    public static TrafficMonitor instance;
    public TrafficSnapshot stats;
    public boolean enabled;

    public TrafficMonitor() {
        stats = new TrafficSnapshot();
        enabled = false;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    synchronized public static TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    /**
     * @return stats
     */
    public synchronized TrafficSnapshot getStats() {
        return stats;
    }

    /**
     * Model class to store information about how much data app used
     */
    public static class TrafficSnapshot {

        public long uplinkBytes, downlinkBytes;
        /**
         * Zero means no baseline has been read yet.
         */
        public long lastTxTotal = 0, lastRxTotal = 0;
        public boolean started;
        /**
         * Raw lists of Bucket; the last element is always the current bucket.
         */
        public ArrayList minuteBuckets, secondBuckets;
        public long startTime;
        /**
         * Start of the current 5-minute and 1-second bucket, in elapsedRealtime milliseconds
         * rounded down to the bucket size.
         */
        public long minuteMark;
        public long secondMark;

        public TrafficSnapshot() {
            downlinkBytes = 0;
            uplinkBytes = 0;
            reset();
        }

        /**
         * Rotates before recording, so the bytes land in the bucket for the current time.
         */
        public synchronized void addUplink(long paramLong) {
            uplinkBytes = (uplinkBytes + paramLong);
            rotateBuckets();
            recordUplink(paramLong);
        }

        public synchronized void addDownlink(long paramLong) {
            downlinkBytes = (downlinkBytes + paramLong);
            rotateBuckets();
            recordDownlink(paramLong);
        }

        /**
         * Not synchronized; it relies on the add methods holding the snapshot lock.
         */
        public final void recordUplink(long paramLong) {
            Object localObject = this.minuteBuckets;
            Bucket localTrafficSnapshot$Bucket = (Bucket) ((ArrayList) localObject).get(((ArrayList) localObject).size() - 1);
            localTrafficSnapshot$Bucket.uplink += paramLong;
            localObject = this.secondBuckets;
            localTrafficSnapshot$Bucket = (Bucket) ((ArrayList) localObject).get(((ArrayList) localObject).size() - 1);
            localTrafficSnapshot$Bucket.uplink += paramLong;
        }

        public final void recordDownlink(long paramLong) {
            Object localObject = this.minuteBuckets;
            Bucket localTrafficSnapshot$Bucket = (Bucket) ((ArrayList) localObject).get(((ArrayList) localObject).size() - 1);
            localTrafficSnapshot$Bucket.downlink += paramLong;
            localObject = this.secondBuckets;
            localTrafficSnapshot$Bucket = (Bucket) ((ArrayList) localObject).get(((ArrayList) localObject).size() - 1);
            localTrafficSnapshot$Bucket.downlink += paramLong;
        }

        public static class Bucket {
            public long downlink = 0;
            public long uplink = 0;
        }

        public final long roundDown(long n1, long n2) {
            // E.g. n1 = 1,234,567 and n2 = 1000 give 1,234,000; n2 must be nonzero.
            return n2 * (n1 / n2);
        }

        public String formatDuration(long tailLengthMs) {
            // Splits the milliseconds, e.g. 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
            long hours = TimeUnit.MILLISECONDS.toHours(tailLengthMs);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(tailLengthMs - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(tailLengthMs - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
            return String.format(StringDecoder.decode("", ""), hours, minutes, seconds);
        }

        public synchronized long getRxDelta() {
            if (lastRxTotal == 0) {
                // On the first call the baseline is set just before the second read, so that call
                // returns about 0.
                lastRxTotal = TrafficStats.getTotalRxBytes(); // Initialize immediately
            }
            long currentRxMobile = TrafficStats.getTotalRxBytes();
            long delta = currentRxMobile - lastRxTotal;
            lastRxTotal = currentRxMobile;
            // Bytes received on all interfaces since the previous call.
            return delta;
        }

        public synchronized long getTxDelta() {
            if (lastTxTotal == 0) {
                lastTxTotal = TrafficStats.getTotalTxBytes(); // Initialize immediately
            }
            long currentTxMobile = TrafficStats.getTotalTxBytes();
            long delta = currentTxMobile - lastTxTotal;
            lastTxTotal = currentTxMobile;
            return delta;
        }

        public synchronized long getUptime() {
            // Before start(), startTime is 0, so this returns the time since boot.
            return SystemClock.elapsedRealtime() - startTime;
        }

        public synchronized long getUplinkBytes() {
            return uplinkBytes;
        }

        public synchronized long getDownlinkBytes() {
            return downlinkBytes;
        }

        public synchronized boolean isStarted() {
            return started;
        }


        public final void rotateBuckets() {
            long currentTime = SystemClock.elapsedRealtime();
            // 288 buckets of 5 minutes span 24 hours; 288 one-second buckets span 4 minutes 48
            // seconds.
            long bucketSize = 5 * 60 * 1000;
            long deltaMinutes = currentTime - minuteMark;
            if (deltaMinutes >= bucketSize) {
                // E.g. minuteMark 600,000 and now 1,250,000 give delta 650,000, so 2 buckets are
                // appended and the mark becomes 1,200,000.
                appendBuckets(deltaMinutes, bucketSize, minuteBuckets);
                minuteMark = roundDown(currentTime, bucketSize);
            }
            bucketSize = 1 * 1000;
            long deltaSeconds = currentTime - secondMark;
            if (deltaSeconds >= bucketSize) {
                appendBuckets(deltaSeconds, bucketSize, secondBuckets);
                secondMark = roundDown(currentTime, bucketSize);
            }
        }

        public final ArrayList createBuckets() {
            ArrayList buckets = new ArrayList();
            for (int i = 0; i < 288; i++) {
                buckets.add(new Bucket());
            }
            return buckets;
        }

        public final void resetBuckets() {
            long currentTime = SystemClock.elapsedRealtime();
            minuteMark = roundDown(currentTime, 5 * 60 * 1000);
            minuteBuckets = createBuckets();
            secondMark = roundDown(currentTime, 1 * 1000);
            secondBuckets = createBuckets();
        }

        public final void appendBuckets(long deltaTime, long bucketSize, ArrayList buckets) {
            // Integer division drops the partial bucket; the loop runs once per whole elapsed
            // bucket, however long the gap.
            long bucketsToAdd = deltaTime / bucketSize;
            for (int i = 0; i < bucketsToAdd; i++) {
                buckets.add(buckets.size(), new Bucket());
                // Each added bucket drops the oldest, so the list size stays at 288.
                if (buckets.size() >= 288) {
                    buckets.remove(0);
                }
            }
        }

        /**
         * Does not clear the counters; only reset does.
         */
        public synchronized void start() {
            started = true;
            startTime = SystemClock.elapsedRealtime();
        }

        public synchronized void reset() {
            started = false;
            startTime = 0;
            uplinkBytes = 0;
            downlinkBytes = 0;
            resetBuckets();
        }
    }
}
