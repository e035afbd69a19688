/*
 * Tests which orgs the F7s of the bos_org_f7controller form offer. Before each test the form is
 * reopened on freshly loaded data. f7 opens a field's F7 inside view.request, first adding a
 * beforeF7Select listener that sets the given name-value pairs as custom parameters. orgs maps the
 * listed rows to org ids, looking up the org of each structure row when the list is not bos_org,
 * and sorts the result. The tests cover the default view of each field, frozen orgs, the
 * only-disabled switch, leaves and range.
 */
package kd.bos.org.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * View 15 (business units, category 1) holds R, A, C (14, a leaf) and F (15, a frozen leaf); view 01 holds R, A,
 * A1 and B (12, frozen); the party view 19 holds P (16); there is no view of type 20.
 */
class OrgControllerTest {

    /**
     * Reassigned when a test reopens the form. f7 and orgs always use the current value.
     */
    private FormView view;

    @BeforeEach
    void load() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org_viewschema\": [{\"id\": 19, \"number\": \"19\", \"treetype\": \"19\", \"isdefault\": true}],"
                + "\"bos_org\": [{\"id\": 12, \"number\": \"B\", \"structure\": [{\"view\": 1, \"viewparent\": 10, \"isfreeze\": true}]},"
                + " {\"id\": 14, \"number\": \"C\", \"structure\": [{\"view\": 15, \"viewparent\": 11, \"isleaf\": true}]},"
                + " {\"id\": 15, \"number\": \"F\", \"structure\": [{\"view\": 15, \"viewparent\": 10, \"isleaf\": true, \"isfreeze\": true}]},"
                + " {\"id\": 16, \"number\": \"P\", \"structure\": [{\"view\": 19, \"isleaf\": true}]}]}");
        view = FormRuntime.open("bos_org_f7controller");
    }

    /** Opens the F7 of the field with the list parameters (name, value, ...) that a plug-in of the request sets in beforeF7Select. */
    private ListShowParameter f7(String field, BasedataControllerSourceEnum source, Object... params) {
        return view.request(() -> {
            BasedataEdit edit = view.getControl(field);
            edit.addBeforeF7SelectListener(e -> {
                // Params come in pairs: an even index holds the name and the next index its value,
                // so the count must be even.
                for (int i = 0; i < params.length; i += 2) {
                    ((ListShowParameter) e.getFormShowParameter()).setCustomParam((String) params[i], params[i + 1]);
                }
            });
            return view.openF7(field, -1, source);
        });
    }

    /** The orgs of the rows the F7 lists (of the structure rows, their orgs), sorted. */
    private List<Long> orgs(String field, Object... params) {
        return orgs(f7(field, BasedataControllerSourceEnum.F7, params));
    }

    private List<Long> orgs(ListShowParameter list) {
        List<Long> orgs = new ArrayList<>();
        for (Object id : view.getListRows(list)) {
            // Each structure row maps to its org, so an org with rows in two views appears twice;
            // for example, 10 and 11 appear twice in the structure F7.
            orgs.add("bos_org".equals(list.getFormId()) ? (Long) id : QueryServiceHelper.queryOne("bos_org_structure", "org",
                    new QFilter[] {new QFilter("id", "=", id)}).getLong("org"));
        }
        Collections.sort(orgs);
        return orgs;
    }

    @Test
    void orgF7ListsTheUnfrozenOrgsOfTheDefaultBusinessViewAndSetsTheChosenOne() {
        ListShowParameter list = f7("org", BasedataControllerSourceEnum.F7);
        // F is frozen, and A1 and B are not in view 15, which leaves R, A and C. The F7 carries 15
        // as both the function and the view number.
        assertEquals(List.of(10L, 11L, 14L), orgs(list));
        assertEquals("15 15", list.getCustomParam("orgFuncId") + " " + list.getCustomParam("orgViewSchemeNumber"));
        view.selectInList(list, 14L);
        assertEquals("C", view.getModel().getDataEntity().getDynamicObject("org").getString("number"));
    }

    @Test
    void adminStructureF7ListsTheUnfrozenRowsOfView01WhenTheListNamesNone() {
        ListShowParameter list = f7("adminstructure", BasedataControllerSourceEnum.F7);
        // View 01 leaves out frozen B, so R, A and A1 remain.
        assertEquals(List.of(10L, 11L, 13L), orgs(list));
        assertEquals("01 01", list.getCustomParam("orgFuncId") + " " + list.getCustomParam("orgViewSchemeNumber"));
        Object row = view.getListRows(list).get(0);
        view.selectInList(list, row);
        assertEquals(row, view.getModel().getDataEntity().getDynamicObject("adminstructure").getPkValue());
    }

    @Test
    void eachOrgF7DefaultsToItsViewTypeAndNoViewMeansNoLimit() {
        assertEquals(List.of(10L, 11L, 13L), orgs("adminorg"));
        assertEquals(List.of(16L), orgs("partyorg"));
        assertEquals(List.of(10L, 11L, 14L), orgs("orgunit"));
        // unionorg spans the views: C from 15, A1 from 01 and P from 19, while frozen B and F
        // still drop out.
        assertEquals(List.of(10L, 11L, 13L, 14L, 16L), orgs("unionorg"));
        // Schema number 99 has no structures, so the list is empty.
        assertEquals(List.of(), orgs("org", "orgViewSchemeNumber", "99"));
    }

    @Test
    void frozenOrgsShowWhenTheFormIncludesThemButNeverInAFuzzySearch() {
        view.getModel().setValue("isincludefreeze", true);
        assertEquals(List.of(10L, 11L, 14L, 15L), orgs("org"));
        assertEquals(List.of(10L, 10L, 11L, 11L, 14L, 15L), orgs("structure"));
        // The fuzzy search drops F even though the form includes frozen orgs.
        assertEquals(List.of(10L, 11L, 14L), orgs(f7("org", BasedataControllerSourceEnum.FUZZY)));
    }

    @Test
    void onlyDisabledListsThePageCachedBusinessFrozenOrgsForType15AndFrozenRowsOtherwise() {
        // Only-disabled on the org F7 lists the frozen F. After the updates freeze C in view 15
        // and unfreeze F, the same form still lists F; only the reopened form lists C.
        assertEquals(List.of(15L), orgs("org", "isOnlyShowDisabledOrg", true));
        DB.update("update t_org_structure set fisfreeze = ? where fviewid = ? and forgid in (?, ?)", true, 15L, 14L, 15L);
        DB.update("update t_org_structure set fisfreeze = ? where forgid = ?", false, 15L);
        assertEquals(List.of(15L), orgs("structure", "isOnlyShowDisabledOrg", true));
        view = FormRuntime.open("bos_org_f7controller");
        assertEquals(List.of(14L), orgs("org", "isOnlyShowDisabledOrg", true));
        // The admin fields read the freeze flag of view 01 rows, where B is frozen.
        assertEquals(List.of(12L), orgs("adminorg", "isOnlyShowDisabledOrg", true));
        assertEquals(List.of(12L), orgs("adminstructure", "isOnlyShowDisabledOrg", true));
    }

    @Test
    void leavesAndRangeLimitTheOrgsAndStructureRowsMatchOnOrg() {
        // Among unfrozen view 15 orgs, only C is a leaf. Range keeps only the orgs the view
        // offers, so 12 is dropped. The flag works as either the string or the boolean true.
        assertEquals(List.of(14L), orgs("org", "isOnlyDisplayOrgLeaves", "true"));
        assertEquals(List.of(11L, 14L), orgs("org", "range", List.of(11L, 12L, 14L)));
        assertEquals(List.of(10L, 10L, 11L, 11L, 14L), orgs("structure"));
        assertEquals(List.of(14L), orgs("structure", "isOnlyDisplayOrgLeaves", true));
        assertEquals(List.of(11L, 11L, 14L), orgs("structure", "range", List.of(11L, 14L)));
    }
}
