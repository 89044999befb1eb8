// Stand-in for the multi-entry import framework's event after referenced base data was looked up.
package kd.hrmp.hies.multientry.common.plugin.impt;

public class AfterQueryRefBdEventArgs {
}
