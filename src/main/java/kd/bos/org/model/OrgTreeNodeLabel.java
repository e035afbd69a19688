/*
 * Immutable label rule: all four values are fixed by the constructor, and there are no setters.
 */
package kd.bos.org.model;

/**
 * 组织树节点标签：组织结构的字段为指定值时，节点上显示的文字及颜色。
 */
public class OrgTreeNodeLabel {

    private final String fieldKey;
    private final Object value;
    private final String text;
    private final String color;

    public OrgTreeNodeLabel(String fieldKey, Object value, String text, String color) {
        this.fieldKey = fieldKey;
        this.value = value;
        this.text = text;
        this.color = color;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public Object getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
