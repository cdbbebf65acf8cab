package app.ble;

/**
 * Hook for MTU changes; GattEventCallback stores the new MTU itself.
 */
public interface MtuListener {
}
