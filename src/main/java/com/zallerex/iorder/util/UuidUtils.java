/*
 * Produces UUID strings: a fixed all-zero one and a random one from UUID.randomUUID.
 */
package com.zallerex.iorder.util;

import java.util.UUID;

public class UuidUtils {
    public static String zeroUuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
