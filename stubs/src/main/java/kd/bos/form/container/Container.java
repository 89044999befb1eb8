// Stand-in for the platform's container control (panels that hold other controls).
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
