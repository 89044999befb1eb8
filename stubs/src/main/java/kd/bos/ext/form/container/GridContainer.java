// Stand-in for the platform's card grid container: records the card layout set on it.
package kd.bos.ext.form.container;

import kd.bos.form.control.Control;

public class GridContainer extends Control {
    /** The layout (a JSON array of the cards' layout objects); reported as {@code layout=...}. */
    public void setLayout(String layout) {
        record("layout", layout);
    }
}
