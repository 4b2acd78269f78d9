// Stand-in for the platform: a condition read from its JSON; only its readable expression is kept.
package kd.bos.entity.botp;

public class CRCondition {
    private String exprTran = "";

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }
}
