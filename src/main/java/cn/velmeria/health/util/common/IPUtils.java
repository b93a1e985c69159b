package cn.velmeria.health.util.common;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host names to IPv4 addresses as the session channel takes them: one int, the first part in the
 * lowest byte (Android's order).
 */
public class IPUtils {

    /** The address of the host name (or of a dotted address), 0 when there is none. */
    public static int getIpAddressByDomainName(String domainName) {
        if (domainName == null || domainName.trim().length() == 0) {
            return 0;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(domainName.trim())) {
                if (address instanceof Inet4Address) {
                    byte[] b = address.getAddress();
                    return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
                }
            }
        } catch (UnknownHostException e) {
            // no address for the name
        }
        return 0;
    }
}
