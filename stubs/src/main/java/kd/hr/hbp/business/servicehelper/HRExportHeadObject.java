// Stand-in for the HR platform's export column head: the row key a column reads and its caption.
package kd.hr.hbp.business.servicehelper;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;

public class HRExportHeadObject implements Serializable {
    private String key;
    private String name;

    public HRExportHeadObject() {
    }

    public HRExportHeadObject(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The head as JSON, so that a list of heads prints as a JSON array. */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
