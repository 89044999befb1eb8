// Stand-in for the platform's embedded-form listener: a form plug-in implementing it hears each embedded form before it shows.
package kd.bos.form.control.embedform;

public interface EmbedFormListener {
    void beforeShowEmbedForm(BeforeShowEmbedFormEvent event);
}
