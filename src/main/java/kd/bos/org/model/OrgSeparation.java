/*
 * Separator settings with the defaults "_" for full names and "!" for long numbers, which apply
 * until a setter replaces them.
 */
package kd.bos.org.model;

/**
 * 组织分隔符设置：长名称分隔符与长编码分隔符。
 */
public class OrgSeparation {

    private String fullNameSep = "_";
    private String longNumberSep = "!";

    public String getFullNameSep() {
        return fullNameSep;
    }

    public void setFullNameSep(String fullNameSep) {
        this.fullNameSep = fullNameSep;
    }

    public String getLongNumberSep() {
        return longNumberSep;
    }

    public void setLongNumberSep(String longNumberSep) {
        this.longNumberSep = longNumberSep;
    }
}
