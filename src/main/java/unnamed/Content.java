package unnamed;

/**
 * What a Node shows when it is opened.
 */
public interface Content {
}
