// Stand-in for the platform's BeforeF7SelectListener: hears the F7 list of a basedata field about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
