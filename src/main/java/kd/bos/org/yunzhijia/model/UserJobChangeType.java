/*
 * Lists the six kinds of job change: the department, position and in-charge role of a main or
 * part-time job, each with an integer key and a localizable label.
 */
package kd.bos.org.yunzhijia.model;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

public enum UserJobChangeType {
	MAIN_ORG(1, new MultiLangEnumBridge("主职部门", "UserJobChangeType_0", "bos-org-formplugin")), 
	MAIN_JOB(2, new MultiLangEnumBridge("主职职位", "UserJobChangeType_1", "bos-org-formplugin")), 
	MAIN_ADMIN(3, new MultiLangEnumBridge("主职负责人", "UserJobChangeType_2", "bos-org-formplugin")), 
	PART_ORG(4, new MultiLangEnumBridge("兼职部门", "UserJobChangeType_3", "bos-org-formplugin")), 
	PART_JOB(5, new MultiLangEnumBridge("兼职职位", "UserJobChangeType_4", "bos-org-formplugin")), 
	PART_ADMIN(6, new MultiLangEnumBridge("兼职负责人", "UserJobChangeType_5", "bos-org-formplugin"));

	/**
	 * Keys 1 to 3 cover main-job changes and keys 4 to 6 cover the matching part-time changes, in
	 * the same order.
	 */
	private final int key;
	private final MultiLangEnumBridge bridge;

	
	private UserJobChangeType(int key, MultiLangEnumBridge bridge) {
		this.key = key;
		this.bridge = bridge;
	}
    
	public int getKey() {
		return key;
	}

	public String getValue() {
		return bridge.loadKDString();
	}
}
