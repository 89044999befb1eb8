// Stand-in for the HR platform's export helper: writes the rows under the given heads to a CSV file that Excel opens
// (in the directory named by the system property host.exportDir, default <tmp>/hom-export) and returns its URL.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class HRExportDataHelper {
    public static String getExportExcelUrl(String excelName, List<Map<String, Object>> rows,
            List<HRExportHeadObject> heads) throws IOException {
        File dir = new File(System.getProperty("host.exportDir",
                System.getProperty("java.io.tmpdir") + File.separator + "hom-export"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        StringBuilder csv = new StringBuilder();
        StringJoiner line = new StringJoiner(",");
        for (HRExportHeadObject head : heads) {
            line.add(cell(head.getName()));
        }
        csv.append(line).append("\r\n");
        for (Map<String, Object> row : rows == null ? java.util.Collections.<Map<String, Object>>emptyList() : rows) {
            line = new StringJoiner(",");
            for (HRExportHeadObject head : heads) {
                line.add(cell(row.get(head.getKey())));
            }
            csv.append(line).append("\r\n");
        }
        File file = new File(dir, (excelName == null ? "export" : excelName) + ".csv");
        Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    private static String cell(Object v) {
        String s = v == null ? "" : v.toString();
        return s.matches(".*[,\"\r\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }
}
