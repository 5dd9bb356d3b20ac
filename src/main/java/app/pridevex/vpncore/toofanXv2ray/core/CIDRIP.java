/*
 * Holds an IPv4 network as dotted text plus prefix length and turns the address into a 32-bit
 * number that NetworkSpace masks and compares.
 */
package app.pridevex.vpncore.toofanXv2ray.core;

// An IPv4 network given as address and prefix length
public class CIDRIP {
    public final String mIp;
    public final int len;

    public CIDRIP(String ip, int len) {
        this.mIp = ip;
        this.len = len;
    }

    public long getInt() {
        String[] parts = mIp.trim().split("\\.");
        // The prefix is checked here, not in the constructor, so a bad length surfaces only on the
        // first getInt.
        if (parts.length != 4 || len < 0 || len > 32) {
            throw new IllegalArgumentException(mIp + "/" + len);
        }
        long value = 0;
        for (String part : parts) {
            int octet;
            try {
                octet = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(mIp);
            }
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException(mIp);
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    @Override
    public String toString() {
        return mIp + "/" + len;
    }
}
