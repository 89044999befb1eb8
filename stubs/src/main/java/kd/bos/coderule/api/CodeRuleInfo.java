// Stand-in for the platform's code rule: the entity it numbers, its prefix and the length of its serial.
package kd.bos.coderule.api;

public class CodeRuleInfo {
    private final String entity;
    private final String prefix;
    private final int serialLength;

    public CodeRuleInfo(String entity, String prefix, int serialLength) {
        this.entity = entity;
        this.prefix = prefix;
        this.serialLength = serialLength;
    }

    public String getEntity() {
        return entity;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getSerialLength() {
        return serialLength;
    }
}
