// Stand-in for the platform's OrgEdit: the edit of an organization field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {

    public OrgEdit(String key) {
        super(key);
    }
}
