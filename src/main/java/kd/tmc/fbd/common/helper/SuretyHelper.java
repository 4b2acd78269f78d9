/*
 * View rules shared by the surety bill forms.
 */
package kd.tmc.fbd.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class SuretyHelper {

    /**
     * A limit-surety variety shows the credit entry and hides the debt entry; any other variety,
     * or none, the reverse.
     */
    public static void showEntry(IFormView view, IDataModel model) {
        DynamicObject varieties = (DynamicObject) model.getValue("investvarieties");
        boolean limitSurety = varieties != null && varieties.getBoolean("islimitsurety");
        view.setVisible(limitSurety, "entry_credit");
        view.setVisible(!limitSurety, "entry");
    }
}
