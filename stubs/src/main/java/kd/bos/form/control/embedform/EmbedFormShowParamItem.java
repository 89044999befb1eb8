// Stand-in for the platform's parameter of an embedded form as its layout sets it: a key and its value expression.
package kd.bos.form.control.embedform;

public class EmbedFormShowParamItem {
    private final String key;
    private final String expr;

    public EmbedFormShowParamItem(String key, String expr) {
        this.key = key;
        this.expr = expr;
    }

    public String getKey() {
        return key;
    }

    public String getExpr() {
        return expr;
    }
}
