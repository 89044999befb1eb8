// Stand-in for the platform's operation options: named string variables passed to an operation.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    /** Puts the variable's value into the holder; false when the variable is not set. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        if (!containsVariable(name)) {
            return false;
        }
        value.setValue(getVariableValue(name));
        return true;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
