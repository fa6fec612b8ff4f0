/**
 * Supplies the value used in place of optional strings read from animation data.
 */
public interface ObjectSupplier {
    /**
     * Called once for each optional string present, and its result replaces that string.
     */
    Object resolve();
}
