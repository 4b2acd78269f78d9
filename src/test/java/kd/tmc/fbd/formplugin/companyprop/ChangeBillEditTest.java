/*
 * Checks the company-property change form on currency-change.json: beforeaudit asks for
 * confirmation and runs audit only after Yes, and opening the form without the parent form needs a
 * permission that user 2 lacks.
 */
package kd.tmc.fbd.formplugin.companyprop;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.formplugin.Hosted;

class ChangeBillEditTest {
    private static final String DATA = "currency-change.json";

    @Test
    void beforeauditAsksForConfirmation() throws Exception {
        // After the second beforeaudit, answering No prints no operation, so audit does not run.
        Hosted.run(DATA, "user 1 100", "open fbd_companyprop_change",
                "op beforeaudit", "answer Yes", "op beforeaudit", "answer No")
                .shows("op beforeaudit", "confirm: 审核后，资金组织管理属性变更即生效").hides("op beforeaudit", "operation")
                .shows("answer Yes", "operation audit").hides("answer No", "operation");
    }

    @Test
    void openingWithoutParentNeedsPermission() throws Exception {
        // user 2 lacks the permission; user 1 holds it (a cancelled open leaves no form for op)
        Hosted.run(DATA, "user 2 100", "open fbd_companyprop_change",
                "open fbd_companyprop_change parent=fbd_company_manageprop", "op beforeaudit")
                .shows("open fbd_companyprop_change", "cancelled: 不允许通过超链接直接打开页面。")
                .shows("op beforeaudit", "confirm:");
        Hosted.run(DATA, "user 1 100", "open fbd_companyprop_change", "op beforeaudit").shows("op beforeaudit", "confirm:");
    }
}
