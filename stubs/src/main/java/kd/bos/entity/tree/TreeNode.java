// Stand-in for the platform's TreeNode: a node of a tree control, serialisable to JSON.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNode {

    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private boolean leaf;
    private boolean disabled;
    private boolean isOpened;
    private String longNumber;
    private boolean expend;
    private String icon;
    private String color;
    private boolean checkable = true;
    private Object data;
    private String type;
    private String longText;
    private List<Map<String, Object>> labelPara = new ArrayList<>();
    private String labelShowType;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public List<Map<String, Object>> getLabelPara() {
        return labelPara;
    }

    public void setLabelPara(List<Map<String, Object>> labelPara) {
        this.labelPara = labelPara;
    }

    public String getLabelShowType() {
        return labelShowType;
    }

    public void setLabelShowType(String labelShowType) {
        this.labelShowType = labelShowType;
    }
}
