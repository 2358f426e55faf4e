package unnamed;

/**
 * Listener type of a compression stream (aa.listener).
 */
interface Handler {
}
