/*
 * Drives the attachment-type form through the host on warn-attachment.json as user 1 100, opening
 * either a new record or stored record 1. The tests cover how choosing a bill entity resets the
 * conditions and fills the operation-node combo, the duplicate-number tip, and the condition
 * editor with the JSON it returns for the header and for entry rows. They also cover emptying a
 * condition, the 500-character limit on operation nodes, and what stored and copied records show.
 */
package kd.tmc.fbd.formplugin.attachment;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.formplugin.Hosted;

class AttachmentTypeEditTest {
    private static final String NEW = "open fbd_attachmenttype";
    /**
     * Stored record 1 holds condition c with JSON S, and entry rows whose JSON is J0 and J1, as
     * the later assertions read them.
     */
    private static final String STORED = "open fbd_attachmenttype pk=1";

    private static Hosted run(String... commands) throws Exception {
        return Hosted.run("warn-attachment.json", commands);
    }

    /**
     * A run of the letter a of the given length, used to land exactly on or past a length limit.
     */
    private static String text(int length) {
        return String.join("", Collections.nCopies(length, "a"));
    }

    @Test
    void billEntityResetsConditionsAndFillsOperations() throws Exception {
        // Condition, its JSON and an added entry row are all set before billentity 1, and all are
        // gone after it. Entity 2 offers a different combo and hides the notify panel. Setting
        // null touches neither the combo nor visibility, and leaves c2 in place.
        run("user 1 100", NEW, "set condition c", "set savecondition_tag S", "addrow entryentity", "set atcondition a", "set billentity 1",
                "print condition savecondition_tag entryentity", "set billentity 2", "set condition c2", "set billentity null", "print condition")
                .shows("set billentity 1", "combo atoperatenode: save=保存, submit=提交, audit=审核", "visible notifyflexpanel=true")
                .shows("print condition savecondition_tag entryentity", "condition = null", "savecondition_tag = null")
                .hides("print condition savecondition_tag entryentity", "entryentity[")
                .shows("set billentity 2", "combo atoperatenode: beforeaudit=审核前确认, audit=审核", "visible notifyflexpanel=false")
                .hides("set billentity null", "combo", "visible").shows("print condition", "condition = c2");
    }

    @Test
    void numberOfAnotherRecordGivesATip() throws Exception {
        // A new form taking AT2, which the data file gives to another record, gets the
        // duplicate-number tip.
        run("user 1 100", NEW, "set number AT2").shows("set number AT2", "tip: “编码” 值 “AT2” 已存在，请输入其他值。");
    }

    @Test
    void numberCheckSkipsTheRecordItselfAndUnusedNumbers() throws Exception {
        // On record 1, AT9 and AT1 both pass without a tip: one is unused and the other is the
        // record's own number.
        run("user 1 100", STORED, "set number AT9", "set number AT1")
                .hides("set number AT9", "tip").hides("set number AT1", "tip");
    }

    @Test
    void conditionOpensTheEditorAndStoresItsResult() throws Exception {
        // The row condition clicked before any bill entity gives an error and opens nothing. With
        // entity 1 the editor opens modally on fbd_suretybill with no formula, header fields only,
        // and a tree rooted at savecondition_tag. The returned exprTran fills condition, while the
        // whole JSON goes to savecondition_tag.
        run("user 1 100", NEW, "click atcondition", "set billentity 1", "click condition", "return {\"exprTran\":\"org = 100\"}",
                "print condition savecondition_tag")
                .shows("click atcondition", "error: 请选择单据名称。").hides("click atcondition", "show")
                .shows("click condition", "show fbd_apply_condition type=Modal", "param entitynumber=fbd_suretybill", "param formula=null\n",
                        "param onlyheadfield=true", "param treenodes=[{\"id\":\"savecondition_tag\",\"text\":\"fbd_suretybill\"},"
                                + "{\"id\":\"org\",\"parentid\":\"savecondition_tag\",\"text\":\"org\"}")
                .shows("print condition savecondition_tag", "condition = org = 100\n", "savecondition_tag = {\"exprTran\":\"org = 100\"}\n");
    }

    @Test
    void rowConditionUsesTheCurrentRowAndLongTextIsCut() throws Exception {
        // The text is 101 characters, so the stored row condition is cut to its first 100.
        String json = "{\"exprTran\":\"" + text(100) + "b\"}";
        // Row 1 is current, so the editor gets formula J1 and a tree rooted at
        // atsavecondition_tag, while row 0 keeps J0. Closing the header editor with no return
        // leaves c and S as they were.
        run("user 1 100", STORED, "row entryentity 1", "click atcondition", "return " + json, "print atcondition atsavecondition_tag",
                "click condition", "close", "print condition savecondition_tag")
                .shows("click atcondition", "param formula=J1\n", "param treenodes=[{\"id\":\"atsavecondition_tag\"")
                .shows("print atcondition atsavecondition_tag", "[1].atcondition = " + text(100) + "\n",
                        "[1].atsavecondition_tag = " + json, "[0].atsavecondition_tag = J0")
                .shows("click condition", "param formula=S\n")
                .shows("print condition savecondition_tag", "condition = c\n", "savecondition_tag = S\n");
    }

    @Test
    void emptyingAConditionClearsItsJson() throws Exception {
        String print = "print savecondition savecondition_tag atsavecondition atsavecondition_tag";
        // Nulling condition and row 1's atcondition empties savecondition, atsavecondition and
        // both tags, while row 0 keeps J0.
        run("user 1 100", STORED, "set condition null", "set atcondition null 1", print)
                .shows(print, "savecondition = null", "savecondition_tag = null", "[1].atsavecondition = null",
                        "[1].atsavecondition_tag = null", "[0].atsavecondition_tag = J0");
    }

    @Test
    void tooLongOperationNodesAreRefused() throws Exception {
        // With 501 characters on row 1 the value is refused with a tip naming row 2, since the tip
        // counts rows from 1, and the row stays null; exactly 500 characters on row 0 is kept.
        String tooLong = "set atoperatenode " + text(501) + " 1";
        String longest = "set atoperatenode " + text(500) + " 0";
        run("user 1 100", STORED, tooLong, longest, "print atoperatenode")
                .shows(tooLong, "tip: “附件分类信息”分录第2行：“必传校验节点”后台数据库字段超长，请减少节点。").hides(longest, "tip")
                .shows("print atoperatenode", "[0].atoperatenode = " + text(500) + "\n", "[1].atoperatenode = null");
    }

    @Test
    void hideStoredAndCopiedRecords() throws Exception {
        // Record 1 opens with the notify panel hidden and the combo filled, and clicking hide
        // keeps the panel hidden. A copy of record 1 shows the panel and starts with no saved
        // condition.
        run("user 1 100", STORED, "click hide", "copy fbd_attachmenttype 1", "print savecondition savecondition_tag")
                .shows(STORED, "visible notifyflexpanel=false", "combo atoperatenode: save=保存").hides(STORED, "=true")
                .shows("click hide", "visible notifyflexpanel=false")
                .shows("copy fbd_attachmenttype 1", "visible notifyflexpanel=true", "combo atoperatenode: save=保存")
                .shows("print savecondition savecondition_tag", "savecondition = null", "savecondition_tag = null");
    }
}
