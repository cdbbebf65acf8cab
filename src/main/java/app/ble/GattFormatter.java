/*
 * Turns GATT service type, permission and property integers into readable names for the log; the
 * permission and property methods share flags, which names each set bit by its position.
 */
package app.ble;

/**
 * Readable text of GATT type, permission and property bits, for the log.
 */
final class GattFormatter {

    static String serviceType(int type) {
        // Any type other than 0 reads as secondary.
        return type == 0 ? "primary" : "secondary";
    }

    static String characteristicPermission(int permissions) {
        return flags(permissions, "READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM", null, "WRITE",
                "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM", "WRITE_SIGNED", "WRITE_SIGNED_MITM");
    }

    static String characteristicProperty(int properties) {
        return flags(properties, "BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE", "NOTIFY",
                "INDICATE", "SIGNED_WRITE", "EXTENDED_PROPS");
    }

    static String descriptorPermission(int permissions) {
        return characteristicPermission(permissions);
    }

    private static String flags(int value, String... names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Bit i takes names[i], and a null entry skips that bit. For example, properties 0x12
            // gives READ NOTIFY.
            if (names[i] != null && (value & (1 << i)) != 0) {
                sb.append(names[i]).append(' ');
            }
        }
        // Trimming drops the trailing space, so a value with no named bits gives an empty string.
        return sb.toString().trim();
    }
}
