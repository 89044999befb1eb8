// Stand-in for the platform's design-time form metadata type (only its type is named, to read a form's metadata).
package kd.bos.metadata.form;

public class DesignFormMeta {
}
