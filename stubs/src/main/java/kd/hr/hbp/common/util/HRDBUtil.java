// Stand-in for the HR platform's SQL helper: no database is here, so each statement is recorded with its parameters
// for the report ("sql <route> <statement> <parameters>").
package kd.hr.hbp.common.util;

import java.util.List;

import host.Report;
import kd.bos.db.DBRoute;

public class HRDBUtil {
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Report.line("sql " + route + " " + sql.trim() + " " + Report.show(params));
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        for (Object[] row : params) {
            Report.line("sql " + route + " " + sql.trim() + " " + Report.show(row));
        }
        return new int[params.size()];
    }
}
