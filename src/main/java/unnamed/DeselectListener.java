/*
 * Declares one no-argument callback, deselect, for implementers to provide.
 */
package unnamed;

public interface DeselectListener {
    void deselect();
}
