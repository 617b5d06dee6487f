/*
 * Reports a VPN when any network interface name starts with tun, ppp or ipsec and has at least one
 * more character, as in tun0 or ppp1; a bare "tun" does not match. A listing failure, or no
 * interfaces at all, gives false.
 */
package com.torsano.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class VpnDetector {

    private static final String tag = VpnDetector.class.getSimpleName();

    private static final Pattern tunnelPattern = Pattern.compile("^(tun|ppp|ipsec).+");

    private VpnDetector() {
    }

    public static boolean isVpnActive() {
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    final NetworkInterface networkInterface = interfaces.nextElement();

                    if (tunnelPattern.matcher(networkInterface.getName()).matches()) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            // Ignore...
        }

        return false;
    }

}
