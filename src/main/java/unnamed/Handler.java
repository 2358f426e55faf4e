package unnamed;

/**
 * Listener type of a compression stream (CompressionStream.listener).
 */
interface Handler {
}
