/*
 * Keeps one shared, lazily built list of rules for comparing organization fields, each rule built
 * from two field names and a localized label. getInstance creates the instance under a class lock,
 * and the constructor fills the list. refreshRules clears and refills that same list object, so a
 * list reference taken earlier from getRules sees the new rules.
 */
package kd.bos.org.yunzhijia.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class OrgCompareRuleSingleton {
    /**
     * Filled in the order name, full name, id, parent id, sort number; getIdRule only finds a
     * result while a rule with source field "id" is present.
     */
    private final List<CompareRule> lstRules = new ArrayList();
    private static OrgCompareRuleSingleton uniqueInstance = null;

    private OrgCompareRuleSingleton() {
        this.addCompareRules();
    }

    public static OrgCompareRuleSingleton getInstance() {
        synchronized(OrgCompareRuleSingleton.class) {
            if (uniqueInstance == null) {
                uniqueInstance = new OrgCompareRuleSingleton();
            }

            return uniqueInstance;
        }
    }

    /**
     * Scans the list in order and returns the first rule whose source field is "id", or null when
     * none matches.
     */
    public CompareRule getIdRule() {
        Iterator<CompareRule> ruleIterator = this.lstRules.iterator();

        while(ruleIterator.hasNext()) {
            CompareRule rule = ruleIterator.next();
            if ("id".equals(rule.getSrcFld())) {
                return rule;
            }
        }

        return null;
    }

    public List<CompareRule> getRules() {
        return this.lstRules;
    }

    /**
     * Labels are reloaded as well, because addCompareRules calls ResManager again for each rule.
     */
    public List<CompareRule> refreshRules() {
        this.lstRules.clear();
        this.addCompareRules();
        return this.lstRules;
    }

    private void addCompareRules() {
        CompareRule rlOrgName = new CompareRule("name", "name", ResManager.loadKDString("名称", "OrgCompareRuleSingleton_0", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(rlOrgName);
        CompareRule fullname = new CompareRule("department", "fullname", ResManager.loadKDString("长名称", "OrgCompareRuleSingleton_1", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(fullname);
        CompareRule id = new CompareRule("id", "yzjorgid", ResManager.loadKDString("云之家ID", "OrgCompareRuleSingleton_2", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(id);
        CompareRule parentId = new CompareRule("parentId", "yzjparentorgid", ResManager.loadKDString("云之家上级ID", "OrgCompareRuleSingleton_3", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(parentId);
        CompareRule sortCode = new CompareRule("weights", "sortnumber", ResManager.loadKDString("排序码", "OrgCompareRuleSingleton_4", "bos-org-formplugin", new Object[0]));
        this.lstRules.add(sortCode);
    }
}
