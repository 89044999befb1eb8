// Stand-in for the HR import framework's event before the template header is written: the header of each entity;
// reports each entity's flex columns afterwards.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;

import host.Report;
import host.Reported;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

public class BeforeCreateHeaderColumnEventArgs extends ImportEventArgs implements Reported {
    private List<ExportHeaderWriterFormat> headerWriterFormats = new ArrayList<>();

    public List<ExportHeaderWriterFormat> getHeaderWriterFormats() {
        return headerWriterFormats;
    }

    public void setHeaderWriterFormats(List<ExportHeaderWriterFormat> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    @Override
    public void report() {
        for (ExportHeaderWriterFormat format : headerWriterFormats) {
            Report.line("import header " + format.getEnityName() + " " + Report.show(format.getFlexColumn()));
        }
    }
}
