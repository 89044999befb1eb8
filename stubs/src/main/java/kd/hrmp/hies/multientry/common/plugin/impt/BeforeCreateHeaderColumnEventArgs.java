// Stand-in for the multi-entry import framework's event before the template header is written: the template type and
// the header groups of each entry; reports the groups and their fields with their seq afterwards.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Report;
import host.Reported;
import kd.hr.hies.common.dto.KeyValue;

public class BeforeCreateHeaderColumnEventArgs implements Reported {
    private String tplType;
    private Map<String, List<KeyValue>> headerWriterFormats = new LinkedHashMap<>();

    public String getTplType() {
        return tplType;
    }

    public void setTplType(String tplType) {
        this.tplType = tplType;
    }

    public Map<String, List<KeyValue>> getHeaderWriterFormats() {
        return headerWriterFormats;
    }

    public void setHeaderWriterFormats(Map<String, List<KeyValue>> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    @Override
    public void report() {
        headerWriterFormats.forEach((entry, groups) -> {
            for (KeyValue group : groups) {
                Report.line("import header " + entry + " " + group);
            }
        });
    }
}
