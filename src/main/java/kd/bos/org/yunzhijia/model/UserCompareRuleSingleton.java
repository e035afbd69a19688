/*
 * Provides one shared set of user comparison settings: a list of rules for personal fields, a list
 * of rules for position fields, and maps that turn gender, enable-status and in-charge codes into
 * display text. getInstance builds the instance once under a class lock. The constructor fills the
 * rule list, then the three maps, then the position list. The refresh methods clear and refill
 * each list in place, but the maps are built only in the constructor.
 */
package kd.bos.org.yunzhijia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public class UserCompareRuleSingleton {
    /**
     * Personal field rules; openId and UID use fixed labels, while the others use localized
     * labels.
     */
    private final List<CompareRule> lstRules = new ArrayList();
    /**
     * Position rules for department, job title and in-charge flag, kept apart from lstRules so
     * they can be refreshed on their own.
     */
    private final List<CompareRule> postList = new ArrayList();
    /**
     * Initial capacities equal the number of entries each map receives here: three gender codes,
     * two status codes and two in-charge codes.
     */
    private final Map<String, String> genderMap = new HashMap(3);
    private final Map<String, String> statusMap = new HashMap(2);
    private final Map<String, String> chargeMap = new HashMap(2);
    private static UserCompareRuleSingleton uniqueInstance = null;

    private UserCompareRuleSingleton() {
        this.addCompareRules();
        // Each label is wrapped in a LocaleString and read back with getLocaleValue; these texts
        // are fetched only once, when the instance is first built, and neither refresh method
        // reloads them.
        LocaleString ls = new LocaleString("");
        this.genderMap.put("0", ls.getLocaleValue());
        ls = new LocaleString(ResManager.loadKDString("男", "UserCompareRuleSingleton_9", "bos-org-formplugin", new Object[0]));
        this.genderMap.put("1", ls.getLocaleValue());
        ls = new LocaleString(ResManager.loadKDString("女", "UserCompareRuleSingleton_10", "bos-org-formplugin", new Object[0]));
        this.genderMap.put("2", ls.getLocaleValue());
        ls = new LocaleString(ResManager.loadKDString("禁用", "UserCompareRuleSingleton_11", "bos-org-formplugin", new Object[0]));
        this.statusMap.put("0", ls.getLocaleValue());
        ls = new LocaleString(ResManager.loadKDString("启用", "UserCompareRuleSingleton_12", "bos-org-formplugin", new Object[0]));
        this.statusMap.put("1", ls.getLocaleValue());
        ls = new LocaleString(ResManager.loadKDString("非负责人", "UserCompareRuleSingleton_13", "bos-org-formplugin", new Object[0]));
        this.chargeMap.put("0", ls.getLocaleValue());
        // Uses the same resource id, UserCompareRuleSingleton_14, as the label of the in-charge
        // position rule, so both show the same text.
        ls = new LocaleString(ResManager.loadKDString("负责人", "UserCompareRuleSingleton_14", "bos-org-formplugin", new Object[0]));
        this.chargeMap.put("1", ls.getLocaleValue());
        this.addPositionCompareRules();
    }

    public static UserCompareRuleSingleton getInstance() {
        synchronized(UserCompareRuleSingleton.class) {
            if (uniqueInstance == null) {
                uniqueInstance = new UserCompareRuleSingleton();
            }

            return uniqueInstance;
        }
    }

    public List<CompareRule> getRules() {
        return this.lstRules;
    }

    public List<CompareRule> getPositionList() {
        return this.postList;
    }

    /**
     * The maps returned here are the instance's own, and their keys are strings, so a lookup must
     * use "1" rather than the number 1.
     */
    public Map<String, String> getGenderMap() {
        return this.genderMap;
    }

    public Map<String, String> getStatusMap() {
        return this.statusMap;
    }

    public Map<String, String> getChargeMap() {
        return this.chargeMap;
    }

    /**
     * Rebuilds lstRules in place and fetches its labels again; the returned list is the same
     * object that getRules returns.
     */
    public List<CompareRule> refreshRules() {
        this.lstRules.clear();
        this.addCompareRules();
        return this.lstRules;
    }

    /**
     * Clears and refills postList in place, reloading its labels, and returns the same object that
     * getPositionList returns.
     */
    public List<CompareRule> refreshPositionList() {
        this.postList.clear();
        this.addPositionCompareRules();
        return this.postList;
    }

    private void addCompareRules() {
        CompareRule rlName = new CompareRule("name", "name", ResManager.loadKDString("姓名", "UserCompareRuleSingleton_0", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rlName);
        CompareRule openId = new CompareRule("openId", "useropenid", "openId");
        this.lstRules.add(openId);
        CompareRule uid = new CompareRule("uid", "fuid", "UID");
        this.lstRules.add(uid);
        CompareRule rljobNo = new CompareRule("jobNo", "number", ResManager.loadKDString("工号", "UserCompareRuleSingleton_1", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rljobNo);
        CompareRule rlPhone = new CompareRule("phone", "phone", ResManager.loadKDString("手机", "UserCompareRuleSingleton_2", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rlPhone);
        CompareRule rlEmail = new CompareRule("email", "email", ResManager.loadKDString("邮箱", "UserCompareRuleSingleton_3", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rlEmail);
        CompareRule rlGender = new CompareRule("gender", "gender", ResManager.loadKDString("性别", "UserCompareRuleSingleton_4", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rlGender);
        CompareRule birthday = new CompareRule("birthday", "birthday", ResManager.loadKDString("生日", "UserCompareRuleSingleton_5", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(birthday);
        CompareRule rlAvatar = new CompareRule("photoUrl", "picturefield", ResManager.loadKDString("头像", "UserCompareRuleSingleton_6", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rlAvatar);
        CompareRule eid = new CompareRule("eid", "eid", ResManager.loadKDString("工作圈EID", "UserCompareRuleSingleton_7", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(eid);
        CompareRule tid = new CompareRule("tid", "tid", ResManager.loadKDString("团队TID", "UserCompareRuleSingleton_8", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(tid);
    }

    /**
     * Adds three rules in order: department, job title, and the in-charge rule that pairs
     * orgUserType with isincharge.
     */
    private void addPositionCompareRules() {
        CompareRule dpt = new CompareRule("department", "dpt", ResManager.loadKDString("部门", "UserCompareRuleSingleton_15", "bos-org-formplugin", new Object[0]));
        this.postList.add(dpt);
        CompareRule post = new CompareRule("jobTitle", "position", ResManager.loadKDString("职位", "UserCompareRuleSingleton_16", "bos-org-formplugin", new Object[0]));
        this.postList.add(post);
        CompareRule isincharge = new CompareRule("orgUserType", "isincharge", ResManager.loadKDString("负责人", "UserCompareRuleSingleton_14", "bos-org-formplugin", new Object[0]));
        this.postList.add(isincharge);
    }
}
