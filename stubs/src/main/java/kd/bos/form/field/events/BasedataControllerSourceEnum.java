// Stand-in for the platform's BasedataControllerSourceEnum: what runs a basedata controller, the F7 list of
// the field or the fuzzy search typed into it.
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
    F7, FUZZY
}
