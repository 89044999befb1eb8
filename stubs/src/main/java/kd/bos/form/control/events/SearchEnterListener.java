// Stand-in for the platform's search-box listener: hears enter in the box.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent event);
}
