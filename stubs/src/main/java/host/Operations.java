// Part of the host stand-in: a form's server operations beyond the standard ones. The main code ships them in the
// resource operations/<form id>.json as {"<operation key>": "<class>#<method>"}; the method takes
// (DynamicObject dataEntity, OperateOption option, OperationResult result) and does the operation's server work.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class Operations {
    private Operations() {
    }

    /** Runs the form's server operation of this key, if its resource names one; false when there is none. */
    public static boolean run(String formId, String key, DynamicObject dataEntity, OperateOption option, OperationResult result) {
        String target;
        try (InputStream in = Operations.class.getClassLoader().getResourceAsStream("operations/" + formId + ".json")) {
            if (in == null) {
                return false;
            }
            target = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString(key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (target == null) {
            return false;
        }
        String[] parts = target.split("#");
        try {
            Class<?> type = Class.forName(parts[0]);
            type.getMethod(parts[1], DynamicObject.class, OperateOption.class, OperationResult.class)
                    .invoke(type.getDeclaredConstructor().newInstance(), dataEntity, option, result);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run operation " + target, e);
        }
        return true;
    }
}
