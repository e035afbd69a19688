/*
 * Checks the checker register form's rule: choosing disable forces the method to validate, leaving
 * disable resets it to execute, and a change between two other operations keeps whatever method
 * the user set.
 */
package kd.bos.org;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;

class OrgCheckerRegisterFormPluginTest {

    @Test
    void disableForcesValidateAndLeavingItRestoresTheDefault() {
        Host.start();
        IDataModel model = FormRuntime.open("bos_org_checkerregister").getModel();
        model.setValue("operation", "disable");
        assertEquals("validate", model.getValue("method"));
        model.setValue("operation", "delete");
        assertEquals("execute", model.getValue("method"));

        // A change between two other operations leaves the method as the user set it.
        model.setValue("method", "validate");
        // Going from delete to freeze keeps the validate set just before.
        model.setValue("operation", "freeze");
        assertEquals("validate", model.getValue("method"));
    }
}
