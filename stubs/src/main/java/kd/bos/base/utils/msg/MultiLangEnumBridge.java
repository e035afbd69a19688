// Stand-in for the platform's MultiLangEnumBridge of the base messages: the same as the prompt enums' one.
package kd.bos.base.utils.msg;

public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {

    public MultiLangEnumBridge(String text, String resId, String project) {
        super(text, resId, project);
    }
}
