/*
 * Holds an immutable triple: a source field name, the target field it is compared against, and a
 * display label, all fixed by the constructor and exposed only through getters.
 */
package kd.bos.org.yunzhijia.model;

/**
 * 同步比较规则：云之家字段、对应的组织字段及其显示名称。
 */
public class CompareRule {

    private final String srcFld;
    private final String targetFld;
    private final String label;

    public CompareRule(String srcFld, String targetFld, String label) {
        this.srcFld = srcFld;
        this.targetFld = targetFld;
        this.label = label;
    }

    public String getSrcFld() {
        return srcFld;
    }

    public String getTargetFld() {
        return targetFld;
    }

    public String getLabel() {
        return label;
    }
}
